package app.dispatcher.analytics;

import android.content.Context;

import java.util.UUID;

import app.dispatcher.logging.Logger;

/** Keeps the user's session: started when an activity starts, inactive when the app closes. */
public class AnalyticsHelper {
    private static AnalyticsHelper instance;

    public String sessionId;
    public boolean sessionActive;

    public static synchronized AnalyticsHelper getInstance(Context context) {
        if (instance == null) instance = new AnalyticsHelper();
        return instance;
    }

    public synchronized void onActivityStart() {
        if (sessionId == null) sessionId = UUID.randomUUID().toString();
        sessionActive = true;
    }

    public synchronized void onAppClose(Context context) {
        sessionActive = false;
    }

    /** Drops the session; nextSessionId, when given, starts the next one. */
    public synchronized void handleLogout(Context context, String nextSessionId) {
        Logger.debug("Core_AnalyticsHelper handleLogout() : dropping session " + sessionId);
        sessionId = nextSessionId;
        sessionActive = nextSessionId != null;
    }
}
