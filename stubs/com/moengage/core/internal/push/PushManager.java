/*
 * Stand-in for the core SDK's obfuscated PushManager (outside code that can't be had): what push
 * modules are present. All stay null unless a push module sets them.
 */
package com.moengage.core.internal.push;

import com.moengage.core.internal.push.fcm.FcmHandler;

public class PushManager {
    private static PushManager instance;

    /** The FCM module's handler. */
    public FcmHandler c;
    /** The FCM plugin, when integrated. */
    public Object d_3;
    /** The plugin's FCM service, when present. */
    public Object e_4;

    public static synchronized PushManager a() {
        if (instance == null) instance = new PushManager();
        return instance;
    }
}
