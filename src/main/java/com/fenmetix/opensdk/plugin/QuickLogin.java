/*
 * Picks which quick-login fragment the inherited route uses. When the event's string map holds an
 * isSuperLogin value that parses as true, it routes QUICK to SuperQuickLoginFragment; otherwise it
 * routes to QuickLoginFragmentKotlin. It reports login_quick analytics only for QUICK page events.
 */
package com.fenmetix.opensdk.plugin;

import com.fenmetix.libopensdk.bus.BusProvider;
import com.fenmetix.libopensdk.bus.Subscribe;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.event.NavigatorEvent;
import com.fenmetix.libopensdk.event.SignalTowerJava;
import com.fenmetix.libopensdk.util.AnalyticsTrackUtil;
import com.fenmetix.opensdk.ui.QuickLoginFragmentKotlin;
import com.fenmetix.opensdk.ui.SuperQuickLoginFragment;

public class QuickLogin extends SignalTowerJava {

    public QuickLogin() {
        BusProvider.getInstance().register(this);
    }

    @Subscribe
    public void navigate(NavigatorEvent event) {
        String isSuperLogin = "";
        if (event.getStrMap() != null) {
            isSuperLogin = event.getStrMap().get("isSuperLogin");
        }
        if (event.getPageId() == UIPageType.QUICK) {
            AnalyticsTrackUtil.INSTANCE.report("login_quick");
        }
        // Boolean.parseBoolean returns true only for "true" in any case and returns false for
        // null, so a missing map or key selects the regular fragment.
        if (Boolean.parseBoolean(isSuperLogin)){
            super.route(event, UIPageType.QUICK, SuperQuickLoginFragment.class);
        }else super.route(event, UIPageType.QUICK, QuickLoginFragmentKotlin.class);
    }
}
