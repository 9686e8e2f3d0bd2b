// Stand-in for the SuperSDK host library (the maker's, served nowhere): posted by the host when the game asks for a login.
package com.fenmetix.libsupersdk.event;

public class LoginEvent {
}
