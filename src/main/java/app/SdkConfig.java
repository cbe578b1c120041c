package app;

import java.util.HashSet;
import java.util.Set;

import app.config.FeatureState;

/** The SDK's settings, set by the app before the SDK is used. */
public class SdkConfig {
    private static SdkConfig instance;

    /** Base URL of the backend, for example http://127.0.0.1:8080; every request goes there. */
    public String baseUrl;
    public boolean enabled = true;
    public PeriodicFlush periodicFlush = new PeriodicFlush();
    public OpenState openState = new OpenState();
    public OptOutConfig optOutConfig = new OptOutConfig();
    public FeatureState featureState = new FeatureState(true, true);
    public InAppConfig inAppConfig = new InAppConfig();

    public static synchronized SdkConfig getConfig() {
        if (instance == null) instance = new SdkConfig();
        return instance;
    }

    public static class PeriodicFlush {
        public boolean enabled = true;
        /** In seconds; the remote default is used when it is larger. */
        public long interval;
    }

    public static class OpenState {
        public boolean pending;
        public int retryCount;
    }

    public static class OptOutConfig {
        public boolean pushEnabled = true;
        public boolean pushTokenEnabled = true;
        public boolean inAppEnabled = true;
    }

    public static class InAppConfig {
        /** Activity class names on which no in-app is shown. */
        public Set<String> blockedActivities = new HashSet<>();
    }
}
