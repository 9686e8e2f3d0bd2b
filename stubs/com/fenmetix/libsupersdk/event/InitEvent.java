// Stand-in for the SuperSDK host library (the maker's, served nowhere): posted by the host when the game asks the SDK to initialise.
package com.fenmetix.libsupersdk.event;

public class InitEvent {
}
