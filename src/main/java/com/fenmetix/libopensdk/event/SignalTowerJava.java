package com.fenmetix.libopensdk.event;

import androidx.fragment.app.Fragment;

import com.fenmetix.libopensdk.constant.UIPageType;

/**
 * Base of the page plug-ins: routes a page event to its fragment.
 */
public abstract class SignalTowerJava {

    /**
     * Only an event for pageId is routed; the plug-ins call this for every event.
     */
    protected void route(NavigatorEvent event, UIPageType pageId, Class<? extends Fragment> fragmentClass) {
        if (event.getPageId() == pageId) {
            new NavigatorEvent.Builder(event).fragment(fragmentClass).route();
        }
    }
}
