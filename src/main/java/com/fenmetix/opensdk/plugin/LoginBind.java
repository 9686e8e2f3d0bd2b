/*
 * Registers with the bus when built and passes each navigation event to the inherited route with
 * the BIND_EMAIL page type and BindEmailFragment.
 */
package com.fenmetix.opensdk.plugin;

import com.fenmetix.libopensdk.bus.BusProvider;
import com.fenmetix.libopensdk.bus.Subscribe;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.event.NavigatorEvent;
import com.fenmetix.libopensdk.event.SignalTowerJava;
import com.fenmetix.opensdk.bind.ui.BindEmailFragment;

/**
 * Routes the email bind that a login answer asks for.
 */
public class LoginBind extends SignalTowerJava {

    public LoginBind() {
        // Navigation events reach navigate only after this registration.
        BusProvider.getInstance().register(this);
    }

    @Subscribe
    public void navigate(NavigatorEvent event) {
        super.route(event, UIPageType.BIND_EMAIL, BindEmailFragment.class);
    }
}
