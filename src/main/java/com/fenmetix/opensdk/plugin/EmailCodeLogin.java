/*
 * Registers itself on the event bus when built; for each navigation event it reports a login_email
 * analytics event when the page is EMAIL_CODE, then passes every event to the inherited route with
 * EMAIL_CODE and EmailFragment.
 */
package com.fenmetix.opensdk.plugin;

import com.fenmetix.libopensdk.bus.BusProvider;
import com.fenmetix.libopensdk.bus.Subscribe;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.event.NavigatorEvent;
import com.fenmetix.libopensdk.event.SignalTowerJava;
import com.fenmetix.libopensdk.util.AnalyticsTrackUtil;
import com.fenmetix.opensdk.emailcode.ui.EmailFragment;

public class EmailCodeLogin extends SignalTowerJava {

    public EmailCodeLogin() {
        BusProvider.getInstance().register(this);
    }

    @Subscribe
    public void navigate(NavigatorEvent event) {
        if (event.getPageId() == UIPageType.EMAIL_CODE) {
            AnalyticsTrackUtil.INSTANCE.report("login_email");
        }
        super.route(event, UIPageType.EMAIL_CODE, EmailFragment.class);
    }
}
