// Stand-in for the SuperSDK host library (the maker's, served nowhere): posted by the host when the game opens the user center.
package com.fenmetix.libsupersdk.event;

public class EnterPlatformEvent {
}
