/*
 * Registers with the bus when built and hands each navigation event to the inherited route with
 * the ALL page type and OtherLoginFragment, the same way LoginBind does.
 */
package com.fenmetix.opensdk.plugin;

import com.fenmetix.libopensdk.bus.BusProvider;
import com.fenmetix.libopensdk.bus.Subscribe;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.event.NavigatorEvent;
import com.fenmetix.libopensdk.event.SignalTowerJava;
import com.fenmetix.opensdk.ui.OtherLoginFragment;

/**
 * Routes the page of all sign-in types.
 */
public class OtherLogin extends SignalTowerJava {

    public OtherLogin() {
        BusProvider.getInstance().register(this);
    }

    @Subscribe
    public void navigate(NavigatorEvent event) {
        super.route(event, UIPageType.ALL, OtherLoginFragment.class);
    }
}
