// Stand-in for the SuperSDK Unity bridge (the maker's, served nowhere): records and logs each message meant for the Unity game.
package com.fenmetix.supersdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class SuperSDKMessager {

    /** One message sent to Unity. */
    public static final class Message {
        private final int type;
        private final String unityObj;
        private final String callback;
        private final String msg;

        Message(int type, String unityObj, String callback, String msg) {
            this.type = type;
            this.unityObj = unityObj;
            this.callback = callback;
            this.msg = msg;
        }

        public int getType() { return type; }
        public String getUnityObj() { return unityObj; }
        public String getCallback() { return callback; }
        public String getMsg() { return msg; }

        @Override
        public String toString() {
            return "Message{type=" + type + ", unityObj=" + unityObj + ", callback=" + callback + ", msg=" + msg + "}";
        }
    }

    private static final List<Message> MESSAGES = new ArrayList<>();

    private SuperSDKMessager() {
    }

    /** Sends msg to the method callback of the Unity object unityObj (here: records and logs it). */
    public static void sendMessage(int type, String unityObj, String callback, String msg) {
        Message message = new Message(type, unityObj, callback, msg);
        synchronized (MESSAGES) {
            MESSAGES.add(message);
        }
        Log.i("SuperSDK", "SuperSDKMessager " + message);
    }

    /** The messages sent so far, oldest first. */
    public static List<Message> getMessages() {
        synchronized (MESSAGES) {
            return new ArrayList<>(MESSAGES);
        }
    }

    public static void clearMessages() {
        synchronized (MESSAGES) {
            MESSAGES.clear();
        }
    }
}
