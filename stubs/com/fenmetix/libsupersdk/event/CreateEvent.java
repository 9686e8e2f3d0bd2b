// Stand-in for the SuperSDK host library (the maker's, served nowhere): posted by the host from the game Activity's onCreate.
package com.fenmetix.libsupersdk.event;

import android.content.Context;

public class CreateEvent {
    private final Context context;

    public CreateEvent(Context context) {
        this.context = context;
    }

    /** The game Activity. */
    public Context getContext() {
        return context;
    }
}
