/*
 * Creates the single CoreRepository on the first call, from the application context, so it holds
 * no activity. Every later call returns that same instance.
 */
package app.dispatcher.storage;

import android.content.Context;

import app.SdkConfig;

/** Hands out the one core storage. */
public class ComponentHolder {
    private static CoreRepository instance;

    public static synchronized CoreRepository getCoreComponent(Context context, SdkConfig config) {
        if (instance == null) instance = new CoreRepository(context.getApplicationContext());
        return instance;
    }
}
