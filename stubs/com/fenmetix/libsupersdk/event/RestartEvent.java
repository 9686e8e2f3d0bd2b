// Stand-in for the SuperSDK host library (the maker's, served nowhere): posted by the host when Activity.onRestart.
package com.fenmetix.libsupersdk.event;

public class RestartEvent {
}
