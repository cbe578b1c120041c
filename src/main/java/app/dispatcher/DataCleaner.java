/*
 * Wipes the SDK's stored data in one call. It empties the event queue, removes the cached sync
 * time, screen names and push token from the preferences, and deletes the SDK's storage directory.
 */
package app.dispatcher;

import android.content.Context;

import java.io.File;

import app.SdkConfig;
import app.dispatcher.data.sync.DataSyncManager;
import app.dispatcher.logging.Logger;
import app.dispatcher.model.ClearReason;
import app.dispatcher.storage.ComponentHolder;
import app.dispatcher.storage.CoreRepository;
import app.dispatcher.storage.StorageCleaner;

/** Clears the SDK's stored data: queued events, cache, push token and its folder. */
public class DataCleaner {
    public void clearAll(Context context, ClearReason reason) {
        Logger.debug("Core_DataCleaner clearAll() : clearing data, reason: " + reason);
        CoreRepository storage = ComponentHolder.getCoreComponent(context, SdkConfig.getConfig());
        // Empties the queue by removing up to Integer.MAX_VALUE events, which is all of them.
        DataSyncManager.getInstance().clearData(context);
        storage.cache.clear();
        storage.cache.clearPushToken();
        StorageCleaner storageCleaner = new StorageCleaner(context);
        storageCleaner.deleteDirectory(new File(storageCleaner.getStoragePath()));
    }
}
