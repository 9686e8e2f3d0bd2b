// Stand-in for the SuperSDK host library (the maker's, served nowhere): posted by the host when Activity.onStop.
package com.fenmetix.libsupersdk.event;

public class StopEvent {
}
