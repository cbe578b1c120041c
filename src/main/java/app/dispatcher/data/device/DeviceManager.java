/*
 * Registers the device with the backend at most until one call succeeds, and keeps that success as
 * a flag in the core preferences so later calls return without a request. resetDevice removes both
 * the id and the flag, so the next call registers under a fresh id.
 */
package app.dispatcher.data.device;

import android.content.Context;

import org.json.JSONObject;

import app.SdkConfig;
import app.dispatcher.logging.Logger;
import app.dispatcher.network.RestClient;
import app.dispatcher.storage.ComponentHolder;
import app.dispatcher.storage.CoreRepository;

/** Registers the device with the backend. */
public class DeviceManager {

    public void retryDeviceRegistrationIfRequired(Context context) {
        CoreRepository storage = ComponentHolder.getCoreComponent(context, SdkConfig.getConfig());
        // The flag is set only after a 200 response. A failed or throwing attempt leaves it unset,
        // so the next call tries again.
        if (storage.prefs.getBoolean("device_registered", false)) return;
        try {
            // getDeviceId creates and stores a new id when none is stored, as after resetDevice.
            JSONObject device = new JSONObject().put("device_id", storage.getDeviceId())
                    .put("push_service", storage.getPushInfo().service);
            if (RestClient.post("/device", device).statusCode == 200) {
                storage.prefs.edit().putBoolean("device_registered", true).apply();
            }
        } catch (Exception e) {
            Logger.error("Core_DeviceManager retryDeviceRegistrationIfRequired() : ", e);
        }
    }

    /** Forgets the device id and its registration; the next registration uses a new id. */
    public void resetDevice(Context context) {
        ComponentHolder.getCoreComponent(context, SdkConfig.getConfig()).prefs.edit()
                .remove("device_id").remove("device_registered").apply();
    }
}
