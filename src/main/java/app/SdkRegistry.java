/*
 * Keeps, in one lazily created shared instance, the listeners the app registers for logout
 * completion and for going to the background. The lists are copy-on-write, so they can be iterated
 * while listeners are being added.
 */
package app;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.listeners.AppBackgroundListener;
import app.listeners.LogoutCompleteListener;

/** The listeners that the app adds to the SDK. */
public class SdkRegistry {
    private static SdkRegistry instance;

    public final List<LogoutCompleteListener> logoutCompleteListeners = new CopyOnWriteArrayList<>();
    public final List<AppBackgroundListener> appBackgroundListeners = new CopyOnWriteArrayList<>();

    public static synchronized SdkRegistry getInstance() {
        if (instance == null) instance = new SdkRegistry();
        return instance;
    }
}
