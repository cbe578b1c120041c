/* Stand-in for the FCM module's handler (outside code that can't be had): the module hands it in. */
package com.moengage.core.internal.push.fcm;

import android.content.Context;

public interface FcmHandler {
    void registerForPushToken(Context context);
}
