/* Stand-in for the core SDK's obfuscated MoEngage settings (outside code that can't be had). */
package com.moengage.core;

public class MoEngage {
    /** Set by the app to defer syncing the update event. */
    public static boolean c_3;
}
