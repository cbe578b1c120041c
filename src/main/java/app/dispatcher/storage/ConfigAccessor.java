package app.dispatcher.storage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** The app's own facts: its version and the screens it has shown. */
public class ConfigAccessor {
    private static ConfigAccessor instance;

    /** Filled by ActivityTracker. */
    public final Set<String> screenNames = new CopyOnWriteArraySet<>();

    public static synchronized ConfigAccessor getInstance() {
        if (instance == null) instance = new ConfigAccessor();
        return instance;
    }

    public PackageInfo getVersionInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }
}
