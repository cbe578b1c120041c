/* Stand-in for the push amplification module (outside code that can't be had): logs the logout. */
package com.moengage.core.internal.push.pushamp;

import android.content.Context;

import app.dispatcher.logging.Logger;

public class PushAmpManager {
    private static PushAmpManager instance;

    public static synchronized PushAmpManager getInstance() {
        if (instance == null) instance = new PushAmpManager();
        return instance;
    }

    public void onLogout(Context context) {
        Logger.debug("PushAmpManager onLogout() : push amplification stand-in told of logout");
    }
}
