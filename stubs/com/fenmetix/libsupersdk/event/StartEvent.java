// Stand-in for the SuperSDK host library (the maker's, served nowhere): posted by the host when Activity.onStart.
package com.fenmetix.libsupersdk.event;

public class StartEvent {
}
