// Stand-in for the SuperSDK host library (the maker's, served nowhere): posted by the host from Application.onCreate.
package com.fenmetix.libsupersdk.appevent;

import android.app.Application;

public class AppCreateEvent {
    private final Application application;

    public AppCreateEvent(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
