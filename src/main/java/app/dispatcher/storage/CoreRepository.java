package app.dispatcher.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dispatcher.data.sync.DataSyncManager;
import app.dispatcher.logging.Logger;
import app.dispatcher.model.OptOutState;
import app.dispatcher.model.SyncRequest;
import app.dispatcher.utils.ViewUtils;
import app.status.PushStatus;
import app.status.PushTokens;

/** The SDK's core storage, on SharedPreferences: status, opt-out, push, device and the event queue. */
public class CoreRepository {
    public static final String PREFERENCES = "sdk_core";

    public final Context context;
    public final SharedPreferences prefs;
    public final Cache cache = new Cache();

    public CoreRepository(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** A flag that the storage keeps. */
    public static class Status {
        public final boolean enabled;

        Status(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /** Values that a logout drops. */
    public class Cache {
        public void clear() {
            prefs.edit().remove("last_sync_time").remove("screen_names").apply();
        }

        public void saveScreenNames(Set<String> screenNames) {
            prefs.edit().putStringSet("screen_names", screenNames).apply();
        }

        /** When the remote config was last fetched, in milliseconds; 0 before the first time. */
        public long getLastSyncTime() {
            return prefs.getLong("last_sync_time", 0);
        }

        public void setLastSyncTime(long time) {
            prefs.edit().putLong("last_sync_time", time).apply();
        }

        public void clearPushToken() {
            prefs.edit().remove("mi_push_token").apply();
        }
    }

    public int getStoredVersion() {
        return prefs.getInt("app_version", 0);
    }

    /** Keeps the versionCode that the app runs with: the next update's VERSION_FROM. */
    public void storeVersion(int version) {
        prefs.edit().putInt("app_version", version).apply();
    }

    public Status getSdkStatus() {
        return new Status(prefs.getBoolean("sdk_enabled", true));
    }

    public OptOutState getOptOutState() {
        return new OptOutState(prefs.getBoolean("reset_required", false), prefs.getBoolean("push_opted_out", false));
    }

    public void registerPushService(String name) {
        prefs.edit().putString("push_service", name).apply();
    }

    public void registerService(String name) {
        registerPushService(name);
    }

    public PushStatus getPushInfo() {
        return new PushStatus(prefs.getString("push_service", ""), getPushTokens().oemToken, getPushEnabledState().enabled);
    }

    public Status getPushEnabledState() {
        return new Status(prefs.getBoolean("push_enabled", true));
    }

    public void storeValue(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public PushTokens getPushTokens() {
        return new PushTokens(prefs.getString("mi_push_token", ""));
    }

    /** The id under which this device is known to the backend; made on first use. */
    public synchronized String getDeviceId() {
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    /** Events are waiting to be sent. */
    public boolean isOpenFlushRequired() {
        return getQueuedEvents().length() > 0;
    }

    /** Queues the request and sends the queue; what is not sent stays queued for the next batch. */
    public void sendRequest(SyncRequest request) {
        queueEvent(request);
        DataSyncManager.getInstance().batchAndSyncData(context);
    }

    public synchronized void queueEvent(SyncRequest request) {
        try {
            JSONObject event = new JSONObject().put("name", request.name)
                    .put("attributes", request.payload).put("time", ViewUtils.currentTimeMillis());
            prefs.edit().putString("event_queue", getQueuedEvents().put(event).toString()).apply();
        } catch (JSONException e) {
            Logger.error("CoreRepository queueEvent() : ", e);
        }
    }

    public synchronized JSONArray getQueuedEvents() {
        try {
            return new JSONArray(prefs.getString("event_queue", "[]"));
        } catch (JSONException e) {
            Logger.error("CoreRepository getQueuedEvents() : ", e);
            return new JSONArray();
        }
    }

    /** Removes the first count queued events: the ones that were sent. */
    public synchronized void removeQueuedEvents(int count) {
        JSONArray events = getQueuedEvents();
        JSONArray rest = new JSONArray();
        for (int i = count; i < events.length(); i++) rest.put(events.opt(i));
        prefs.edit().putString("event_queue", rest.toString()).apply();
    }
}
