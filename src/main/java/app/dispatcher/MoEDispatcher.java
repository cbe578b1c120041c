/*
 * Coordinates the SDK's app-level lifecycle work: coming to the foreground, going to the
 * background, app updates, logout and dialogs opened from a push click. One shared instance is
 * built by getInstance from a Context. Its constructor registers an activity tracker on the
 * application, and its methods route each event to storage components, the data sync manager, push
 * and analytics helpers, and registered listeners. Most entry points first check a remote-config
 * enabled flag and return early when it is off. Most also catch exceptions and log them instead of
 * throwing. onAppOpen may start a one-thread scheduled flush executor, and onAppClose shuts it
 * down when periodic flush is on in both configs; both use the same flushExecutor field.
 */
package app.dispatcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.MoEngage;
import com.moengage.core.internal.push.PushManager;
import com.moengage.core.internal.push.fcm.FcmHandler;
import com.moengage.core.internal.push.pushamp.PushAmpManager;

import java.io.File;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.PayloadBuilder;
import app.SdkConfig;
import app.SdkRegistry;
import app.config.FeatureState;
import app.dispatcher.analytics.AnalyticsHelper;
import app.dispatcher.data.device.DeviceManager;
import app.dispatcher.data.sync.DataSyncManager;
import app.dispatcher.executor.TaskQueueHolder;
import app.dispatcher.handler.LogoutHandler;
import app.dispatcher.handler.LogoutHandlerHolder;
import app.dispatcher.lifecycle.ActivityEvent;
import app.dispatcher.lifecycle.ActivityTracker;
import app.dispatcher.logging.Logger;
import app.dispatcher.model.ClearReason;
import app.dispatcher.model.Event;
import app.dispatcher.model.OptOutState;
import app.dispatcher.model.SyncRequest;
import app.dispatcher.module.LogoutManager;
import app.dispatcher.module.LogoutManagerHolder;
import app.dispatcher.push.PushHandler;
import app.dispatcher.push.PushHandlerHolder;
import app.dispatcher.remoteconfig.ConfigSyncTask;
import app.dispatcher.remoteconfig.SdkState;
import app.dispatcher.storage.ComponentHolder;
import app.dispatcher.storage.ConfigAccessor;
import app.dispatcher.storage.StorageCleaner;
import app.dispatcher.utils.ViewUtils;
import app.listeners.AppBackgroundListener;
import app.listeners.LogoutCompleteListener;

public class MoEDispatcher {
    /**
     * Volatile so that a thread reading a non-null instance in getInstance's unlocked first check
     * sees a fully constructed object.
     */
    public static volatile MoEDispatcher instance;
    /**
     * Kept exactly as passed in, and handed on by every method to components and helpers; it stays
     * null when the constructor received null.
     */
    public Context context;
    public DeviceManager deviceManager = null;
    public ActivityTracker sessionTracker = new ActivityTracker();
    /**
     * Null until schedulePeriodicFlushIfRequired first runs; each later scheduling shuts the old
     * executor down and replaces it with a new one.
     */
    public ScheduledExecutorService flushExecutor;

    public MoEDispatcher(Context context) {
        // With a context, the tracker is registered on the application context so it gets
        // lifecycle callbacks for every activity, not only the one that built the dispatcher; the
        // cast requires getApplicationContext to return an Application.
        if (context != null) {
            this.context = context;
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(sessionTracker);
        } else {
            // Without a context, nothing is registered and context stays null for the life of the
            // shared instance.
            Logger.debug("Core_MoEDispatcher context is null");
        }
    }

    /**
     * The context matters only on the very first call, which builds the instance; later calls
     * return that instance and ignore their argument.
     */
    public static MoEDispatcher getInstance(Context context) {
        if (instance == null) {
            synchronized (MoEDispatcher.class) {
                // Checked again under the class lock because two threads can both pass the first
                // check before either assigns the field.
                if (instance == null) {
                    instance = new MoEDispatcher(context);
                }
            }
        }
        return instance;
    }

    /**
     * Lazily creates the device manager.
     */
    public DeviceManager getDeviceManager() {
        // Built on the first call and then reused, so logout's resetDevice and onAppClose's
        // registration retry act on the same object.
        if (deviceManager == null)
            deviceManager = new DeviceManager();
        return deviceManager;
    }

    public void handleAppUpdateEvent()  {
        try {
            // Nothing is logged or stored while the remote config is disabled, so the stored
            // version stays at its old value until a later call runs with the config enabled.
            if (!SdkState.config.enabled)
                return;

            // The old version must be read before storeVersion below overwrites it; for example,
            // stored 12 and installed 13 gives VERSION_FROM 12 and VERSION_TO 13, after which 13
            // is stored.
            int oldVersion = ComponentHolder.getCoreComponent(context, SdkConfig.getConfig()).getStoredVersion();
            PayloadBuilder builder = new PayloadBuilder();
            builder.add("VERSION_FROM", oldVersion).add("VERSION_TO", ConfigAccessor.getInstance().getVersionInfo(context).versionCode);
            Logger.debug("Core_MoEDispatcher handleAppUpdateEvent() : Logging update event.");
            MoEHelper.b(context).k("UPDATE", builder);
            ComponentHolder.getCoreComponent(context, SdkConfig.getConfig()).storeVersion(ConfigAccessor.getInstance().getVersionInfo(context).versionCode);

            // Whether the immediate batch-and-sync runs depends only on this static flag; the
            // update event itself has already been logged either way.
            if (!MoEngage.c_3)
                batchAndSyncData();
        } catch (Exception e) {
            Logger.error("Core_MoEDispatcher handleAppUpdateEvent() : ", e);
        }
    }

    /**
     * Runs its twelve steps in a fixed order inside one try, so an exception in any step logs an
     * error and skips every step after it.
     */
    public void handleLogout(boolean isForcedLogout) {
        try {
            Logger.debug("Core_MoEDispatcher handleLogout() : Started logout process");
            if (!SdkState.config.enabled)
                return;

            //Step 1: notify logout handler
            LogoutHandler logoutHandler = LogoutHandlerHolder.getInstance().handler;
            if (logoutHandler != null) {
                // The logout handler is called before the logout event is sent or any data is
                // cleared.
                logoutHandler.onLogout(context);
            }

            //Step 2: track logout event
            trackLogoutEvent(isForcedLogout);

            //Step 3: clear old data & sync data
            DataSyncManager.getInstance().clearData(context);
            // The clear runs before this sync; the sync call gets the config's enabled flag and -1
            // as its last argument.
            DataSyncManager.getInstance().syncData(context, SdkConfig.getConfig().enabled, -1);

            //Step 4: notify push handler
            PushHandler pushHandler = PushHandlerHolder.getInstance().handler;
            if (pushHandler != null) {
                pushHandler.onLogout(context);
            }

            //Step 5: clear cached data
            ComponentHolder.getCoreComponent(context, SdkConfig.getConfig()).cache.clear();

            //Step 6: clear Storage
            StorageCleaner storageCleaner = new StorageCleaner(context);
            File storageDirectory = new File(storageCleaner.getStoragePath());
            // The storage folder is deleted only when its path exists and is a directory; a
            // missing path or a plain file at that path is left alone.
            if (storageDirectory.exists() && storageDirectory.isDirectory()) {
                storageCleaner.deleteDirectory(storageDirectory);
            }

            //Step 7: clear data from AnalyticsHandler
            AnalyticsHelper.getInstance(context).handleLogout(context, null);

            //Step 8: register for a new push token
            FcmHandler fcmHandler = PushManager.a().c;
            // A new push token is requested only when a handler object is set on the push manager;
            // otherwise this step does nothing.
            if (fcmHandler != null) {
                fcmHandler.registerForPushToken(context);
            }

            //Step 9: clear data from DeviceManager
            getDeviceManager().resetDevice(context);

            //Step 10: notify logout manager
            LogoutManager logoutManager = LogoutManagerHolder.getInstance().handler;
            if (logoutManager != null) {
                logoutManager.onLogout(context);
            }

            //Step 11: notify PushAmp Logout
            PushAmpManager.getInstance().onLogout(context);

            //Step 12: notify logout complete listeners
            Logger.debug("Core_MoEDispatcher notifyLogoutCompleteListener() : Notifying listeners");
            // Each listener gets its own try, so one listener that throws is logged and the
            // remaining listeners are still notified.
            for (LogoutCompleteListener listener : SdkRegistry.getInstance().logoutCompleteListeners) {
                try {
                    listener.logoutComplete();
                } catch (Exception e) {
                    Logger.error("Core_MoEDispatcher notifyLogoutCompleteListener() : ", e);
                }
            }
            Logger.debug("Core_MoEDispatcher handleLogout() : Logout process complete.");
        } catch (Exception e) {
            Logger.error("Core_MoEDispatcher handleLogout() : ", e);
        }
    }

    public void onAppClose()  {
        // Returns before any background work when the remote config is disabled, so no sending is
        // scheduled and no exit event is tracked.
        if (!SdkState.config.enabled)
            return;


            Logger.debug("Core_MoEDispatcher onAppClose(): Application going to background.");

            //  Step 1: schedule data sending
            DataSyncManager.getInstance().scheduleDataSending(context);

            //  Step 2: Notify ApplicationStatusListeners that application is going to background.
            notifyOnAppBackground();

            //  Step 3: Retry registering the device, if it has not been registered yet.
            getDeviceManager().retryDeviceRegistrationIfRequired(context);

        try {
            // Shuts down only when periodic flush is enabled in both the remote and the local
            // config and an executor exists; shutdownNow also interrupts a flush that is running.
            // The field keeps the stopped executor, which the next scheduling call shuts down
            // again and replaces.
            if (SdkState.config.periodicFlushEnabled && SdkConfig.getConfig().periodicFlush.enabled && flushExecutor != null) {
                Logger.debug("Core_MoEDispatcher shutDownPeriodicFlush() shutting down periodic flush");
                flushExecutor.shutdownNow();
            }

        } catch (Exception e) {
            Logger.error("Core_MoEDispatcher shutDownPeriodicFlush() ", e);
        }

            //  Step 5: Track event for app close.
            MoEHelper.b(context).k("MOE_APP_EXIT", new PayloadBuilder());

            //  Step 6: Mark the session as inactive
            AnalyticsHelper.getInstance(context).onAppClose(context);

            //  Step 7: Component specific state handling
            PushHandler pushHandler = PushHandlerHolder.getInstance().handler;
            // Push handling for background runs only when a push handler has been set.
            if (pushHandler != null) {
                pushHandler.onAppClose(context);
            }


            // The screen names gathered in the config accessor are saved into the core component's
            // cache. Like the other steps outside the try above, an exception here reaches the
            // caller.
            Set<String> screenNames = ConfigAccessor.getInstance().screenNames;
            ComponentHolder.getCoreComponent(context, SdkConfig.getConfig()).cache.saveScreenNames(screenNames);
    }

    /**
     * Order matters: opt-out and disable handling run first, then the stored SDK status check,
     * then the config refresh, and only then the remote-config check. This lets a disabled SDK
     * clear its data before returning.
     */
    public void onAppOpen() {
        try {
            // Clear data if the SDK is disabled or the user opted out
            updateFeatureConfigForOptOutIfRequired();

            // SDK disable check
            if (!ComponentHolder.getCoreComponent(context, SdkConfig.getConfig()).getSdkStatus().enabled) {
                Logger.debug("Core_MoEDispatcher onAppOpen() : SDK disabled");
                return;
            }

            refreshConfigIfRequired();
            // Reads the remote config as it stands now; a refresh enqueued just above runs later
            // on the task queue and may not be applied yet.
            if (!SdkState.config.enabled)
                return;

            // Keep the installed version, so that the first update reports it as VERSION_FROM.
            if (ComponentHolder.getCoreComponent(context, SdkConfig.getConfig()).getStoredVersion() == 0)
                ComponentHolder.getCoreComponent(context, SdkConfig.getConfig()).storeVersion(ConfigAccessor.getInstance().getVersionInfo(context).versionCode);

            //  Step 1: Initialize the SDK components for the activity lifecycle
            Logger.debug("Core_MoEDispatcher onAppOpen(): Application coming to foreground.");
            // The activity event is handed to the shared task queue, so its work runs there
            // instead of on the calling thread.
            TaskQueueHolder.getInstance().submit(new ActivityEvent(context));

            // Reschedules on every open, which replaces any executor left from an earlier open.
            schedulePeriodicFlushIfRequired();

            // Step 2: Check if the data needs to be sent immediately
            if (ComponentHolder.getCoreComponent(context, SdkConfig.getConfig()).isOpenFlushRequired()) {
                // Marks an open-time flush as pending with a retry count of 5; this method only
                // sets the two values.
                SdkConfig.getConfig().openState.pending = true;
                SdkConfig.getConfig().openState.retryCount = 5;
            }

            //  Step 5: register for FCM if required
            registerFcmPushIfRequired();
        }
        catch (Exception e) {
            Logger.error("Core_MoEDispatcher onAppOpen() ", e);
        }
    }

    /**
     * Runs batchAndSyncData repeatedly on its own single thread while periodic flush is enabled in
     * both the remote and the local config; otherwise it leaves any existing executor untouched.
     */
    public final void schedulePeriodicFlushIfRequired() {
        try {
            Logger.debug("Core_MoEDispatcher schedulePeriodicFlushIfRequired() : Will try to schedule periodic flush if enabled.");
            if (SdkState.config.periodicFlushEnabled && SdkConfig.getConfig().periodicFlush.enabled) {
                Runnable periodicTask = new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("Core_MoEDispatcher schedulePeriodicFlushIfRequired() inside runnable, will sync now");
                        batchAndSyncData();
                    }
                };
                // The interval is the larger of the remote default and the locally configured
                // value, in seconds. For example, a default of 60 with a local 30 gives 60, while
                // a local 120 gives 120.
                long interval = SdkState.config.defaultFlushInterval;
                if (SdkConfig.getConfig().periodicFlush.interval > interval)
                    interval = SdkConfig.getConfig().periodicFlush.interval;
                Logger.debug("Core_MoEDispatcher schedulePeriodicFlushIfRequired() scheduling periodic sync");
                // The old executor is stopped first so that only one periodic task runs at a time.
                if (flushExecutor != null) flushExecutor.shutdownNow();
                flushExecutor = Executors.newScheduledThreadPool(1);
                // The first sync comes one interval after scheduling, and each later one comes one
                // interval after the previous run ends.
                flushExecutor.scheduleWithFixedDelay(periodicTask, interval, interval, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            Logger.error("Core_MoEDispatcher schedulePeriodicFlushIfRequired() ", e);
        }
    }

    public void batchAndSyncData() {
        DataSyncManager.getInstance().batchAndSyncData(context);
    }


    /**
     * A helper method to show dialog for push clicks
     *
     * @param activity activity whose intent may carry the dialog extras
     */
    public void showDialogAfterPushClick(final Activity activity) {
        try {
            Intent intent = activity.getIntent();
            // An activity with no intent shows nothing.
            if (intent == null)
                return;

            Bundle extras = intent.getExtras();

            // For push click
            if (extras != null && extras.containsKey("gcm_show_dialog")) {
                // Each extra is removed from the intent once used, so calling this again for the
                // same activity intent does not show the dialog a second time.
                intent.removeExtra("gcm_show_dialog");
                // A coupon code picks the coupon dialog with the alert text; without one, only the
                // alert text is shown.
                if (extras.containsKey("gcm_coupon_code")) {
                    ViewUtils.showCouponDialog(extras.getString("gcm_alert"), extras.getString("gcm_coupon_code"), activity);
                    intent.removeExtra("gcm_alert");
                    intent.removeExtra("gcm_coupon_code");
                } else {
                    ViewUtils.showAlertDialog(extras.getString("gcm_alert"), activity);
                    intent.removeExtra("gcm_alert");
                }
            }
        } catch (Exception e) {
            Logger.error("Core_MoEDispatcher showDialogAfterPushClick : ", e);
        }
    }



    public void refreshConfigIfRequired() {
        // refresh the config when the last sync is older than an hour
        if (ComponentHolder.getCoreComponent(context, SdkConfig.getConfig()).cache.getLastSyncTime() + DateUtils.HOUR_IN_MILLIS < ViewUtils.getCurrentTime()) {
            TaskQueueHolder.getInstance().enqueue(new ConfigSyncTask(context));
        }
    }

    // notify app background listeners
    private void notifyOnAppBackground() {
        // Each background listener is wrapped in its own try, so one that throws does not stop the
        // others.
        for (AppBackgroundListener listener : SdkRegistry.getInstance().appBackgroundListeners) {
            try {
                listener.onAppBackground(context);
            } catch (Exception e) {
                Logger.error("Core_MoEDispatcher notifyOnAppBackground() : ", e);
            }
        }
    }


    /**
     * When isForcedLogout is true, the payload gets type "forced". The request is sent with id -1
     * and nothing is sent while the SDK status is disabled.
     */
    public final void trackLogoutEvent(boolean isForcedLogout) {

        try {
            // Checks the stored SDK status, not the remote config that handleLogout checked
            // earlier.
            if (!ComponentHolder.getCoreComponent(context, SdkConfig.getConfig()).getSdkStatus().enabled) {
                Logger.debug("Core_MoEDispatcher trackLogoutEvent() : SDK disabled.");
                return;
            }

            PayloadBuilder builder = new PayloadBuilder();
            if (isForcedLogout) {
                builder.add("type", "forced");
            }
            // Default attributes are added after the optional type, and the built payload becomes
            // the event's payload.
            builder.addDefaultAttributes();
            Event logoutEvent = new Event("MOE_LOGOUT", builder.build());
            SyncRequest syncRequest = new SyncRequest(-1L, logoutEvent.name, logoutEvent.payload);
            // The request goes straight to the core component and is not queued with other tracked
            // events.
            ComponentHolder.getCoreComponent(context, SdkConfig.getConfig()).sendRequest(syncRequest);
        } catch (Exception e) {
            Logger.error("Core_MoEDispatcher trackLogoutEvent(): ", e);
        }
    }

    // call for updating OptOut feature
    public void updateFeatureConfigForOptOutIfRequired() {
        // Check Reset Required
        OptOutState optOutState = ComponentHolder.getCoreComponent(context, SdkConfig.getConfig()).getOptOutState();
        // A required reset turns off push, the push token and in-app in the shared config, and
        // replaces the feature state with one built from two false flags.
        if (optOutState.resetRequired) {
            SdkConfig.getConfig().optOutConfig.pushEnabled = false;
            SdkConfig.getConfig().optOutConfig.pushTokenEnabled = false;
            SdkConfig.getConfig().featureState = new FeatureState(false, false);
            SdkConfig.getConfig().optOutConfig.inAppEnabled = false;
        }

        // Clear PushToken if push Opted Out
        if (optOutState.pushOptedOut) {
            // Push opt-out clears only the cached push token; the push flags are changed only by
            // the reset branch above.
            Logger.debug("Core_MoEDispatcher updateFeatureConfigForOptOutIfRequired() : Push opted out clearing Push Token.");
            // Remove push token
            ComponentHolder.getCoreComponent(context, SdkConfig.getConfig()).cache.clearPushToken();
        }

        // Check if SDK is Disabled & initiate DataCleaner if Disabled
        if (!ComponentHolder.getCoreComponent(context, SdkConfig.getConfig()).getSdkStatus().enabled) {
            Logger.debug("Core_MoEDispatcher updateFeatureConfigForOptOutIfRequired() : Sdk disabled clearing data if any.");
            // A disabled SDK status clears all data with reason OTHER; onAppOpen then returns on
            // that same status check.
            new DataCleaner().clearAll(context, ClearReason.OTHER);
        }
    }

    public final void registerFcmPushIfRequired()  {
        // The FCM service is registered only when both checks below return false, meaning neither
        // of the two push manager fields is set.
        if (!isFCMPluginIntegrated() && !isPluginServiceForFCMPresent())
            ComponentHolder.getCoreComponent(context, SdkConfig.getConfig()).registerPushService("FCM");
    }

    private boolean isFCMPluginIntegrated()  {
        return PushManager.a().d_3 != null;
    }

    private boolean isPluginServiceForFCMPresent() {
        return PushManager.a().e_4 != null;
    }
}
