/*
 * Sends the queued events to the backend as one batch, either at once through batchAndSyncData or,
 * through scheduleDataSending, after a delay on the main looper. The storage lock is held from
 * reading the queue until the sent events are removed. queueEvent locks the same object, so no
 * event can slip in between, and exactly the sent events leave the queue.
 */
package app.dispatcher.data.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import app.SdkConfig;
import app.dispatcher.executor.TaskQueueHolder;
import app.dispatcher.logging.Logger;
import app.dispatcher.network.RestClient;
import app.dispatcher.storage.ComponentHolder;
import app.dispatcher.storage.CoreRepository;

/** Sends the queued events to the backend. */
public class DataSyncManager {
    public static final long SENDING_DELAY_MILLIS = 3000;
    private static DataSyncManager instance;

    public static synchronized DataSyncManager getInstance() {
        if (instance == null) instance = new DataSyncManager();
        return instance;
    }

    /** Sends the queued events as one batch; they leave the queue once the backend has them. */
    public boolean batchAndSyncData(Context context) {
        CoreRepository storage = ComponentHolder.getCoreComponent(context, SdkConfig.getConfig());
        synchronized (storage) {
            JSONArray events = storage.getQueuedEvents();
            // An empty queue counts as success, so a caller that retries until this returns true,
            // such as the open-flush loop, stops at once.
            if (events.length() == 0) return true;
            try {
                JSONObject batch = new JSONObject().put("device_id", storage.getDeviceId()).put("events", events);
                int status = RestClient.post("/events", batch).statusCode;
                // Any status other than 200 leaves the whole batch queued and returns false. The
                // next call sends it again along with newer events.
                if (status != 200) {
                    Logger.warn("Core_DataSyncManager batchAndSyncData() : failed, status " + status);
                    return false;
                }
                storage.removeQueuedEvents(events.length());
                return true;
            } catch (Exception e) {
                Logger.error("Core_DataSyncManager batchAndSyncData() : ", e);
                return false;
            }
        }
    }

    public void syncData(Context context, boolean enabled, long id) {
        Logger.debug("Core_DataSyncManager syncData() : request " + id + ", enabled: " + enabled);
        if (enabled) batchAndSyncData(context);
    }

    public void clearData(Context context) {
        ComponentHolder.getCoreComponent(context, SdkConfig.getConfig()).removeQueuedEvents(Integer.MAX_VALUE);
    }

    /** Sends the queue on the task queue a few seconds from now, so that what the caller queues next goes too. */
    public void scheduleDataSending(final Context context) {
        // The delay is counted on the main looper. The send is then submitted to the task queue,
        // so the network request runs off the main thread and after tasks already queued.
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> TaskQueueHolder.getInstance().submit(() -> batchAndSyncData(context)), SENDING_DELAY_MILLIS);
    }
}
