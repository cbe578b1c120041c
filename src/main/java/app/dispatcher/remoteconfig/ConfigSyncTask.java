/*
 * Fetches the remote config when run. It posts the device id to /config, copies the reply's flags
 * into the static SdkState, and records the current time as the last sync. A non-200 status or any
 * exception leaves SdkState and the sync time unchanged.
 */
package app.dispatcher.remoteconfig;

import android.content.Context;

import org.json.JSONObject;

import app.SdkConfig;
import app.dispatcher.logging.Logger;
import app.dispatcher.network.RestClient;
import app.dispatcher.storage.ComponentHolder;
import app.dispatcher.storage.CoreRepository;
import app.dispatcher.utils.ViewUtils;

/** Fetches the remote config into SdkState and stamps the time of the sync. */
public class ConfigSyncTask implements Runnable {
    private final Context context;

    public ConfigSyncTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            CoreRepository storage = ComponentHolder.getCoreComponent(context, SdkConfig.getConfig());
            RestClient.Response response = RestClient.post("/config", new JSONObject().put("device_id", storage.getDeviceId()));
            if (response.statusCode != 200) {
                Logger.warn("ConfigSyncTask run() : config sync failed, status " + response.statusCode);
                return;
            }
            JSONObject json = response.body;
            // A key missing from the reply keeps its current value, so a partial reply changes
            // only what it names. For example, a body of {"flush_interval": 30} sets only
            // defaultFlushInterval, to 30 seconds.
            SdkState.config.enabled = json.optBoolean("enabled", SdkState.config.enabled);
            SdkState.config.periodicFlushEnabled = json.optBoolean("periodic_flush_enabled", SdkState.config.periodicFlushEnabled);
            SdkState.config.defaultFlushInterval = json.optLong("flush_interval", SdkState.config.defaultFlushInterval);
            SdkState.state.isSdkEnabled = json.optBoolean("sdk_enabled", SdkState.state.isSdkEnabled);
            SdkState.state.isInAppEnabled = json.optBoolean("inapp_enabled", SdkState.state.isInAppEnabled);
            // The time is stamped only after a 200 reply has been copied, so getLastSyncTime stays
            // 0 until the first successful sync.
            storage.cache.setLastSyncTime(ViewUtils.getCurrentTime());
        } catch (Exception e) {
            Logger.error("ConfigSyncTask run() : ", e);
        }
    }
}
