/*
 * Runs MoEDispatcher's jobs (app open and close, logout, app update, periodic flush and the
 * push-click dialog) against a BackendServer, checking the core store, its preferences and the
 * events and devices the server received. Helpers write events straight into the store, hold the
 * task queue shut to inspect state before queued work runs, and read the pending flush delay.
 * Handlers and listeners append tags to one shared log whose order the tests assert.
 */
package app.dispatcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.moengage.core.MoEngage;
import com.moengage.core.internal.push.PushManager;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.*;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import app.SdkConfig;
import app.SdkRegistry;
import app.SdkTestBase;
import app.dispatcher.analytics.AnalyticsHelper;
import app.dispatcher.data.sync.DataSyncManager;
import app.dispatcher.executor.TaskQueueHolder;
import app.dispatcher.handler.LogoutHandlerHolder;
import app.dispatcher.model.SyncRequest;
import app.dispatcher.module.LogoutManagerHolder;
import app.dispatcher.push.PushHandler;
import app.dispatcher.push.PushHandlerHolder;
import app.dispatcher.remoteconfig.SdkState;
import app.dispatcher.storage.*;

public class DispatcherJobsTest extends SdkTestBase {
    /**
     * Copy-on-write, since handlers may append from the task queue's thread while the test thread
     * reads.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();

    private CoreRepository store() {
        return ComponentHolder.getCoreComponent(app, SdkConfig.getConfig());
    }

    private void queue(String name) {
        store().queueEvent(new SyncRequest(-1, name, new JSONObject()));
    }

    private String sent() {
        // Names of the events the server received, in order, printed like "[E1, MOE_LOGOUT]".
        return backend.events.stream().map(e -> e.optString("name")).collect(Collectors.toList()).toString();
    }

    /** Blocks the task queue until the returned gate is released. */
    private static Semaphore blockQueue() {
        Semaphore gate = new Semaphore(0);
        TaskQueueHolder.getInstance().submit(() -> {
            try {
                // tryAcquire gives up after 20 seconds, so an unreleased gate stalls the queue
                // only that long.
                gate.tryAcquire(20, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        return gate;
    }

    private static long flushDelay(MoEDispatcher d) {
        // The queue yields delayed tasks earliest first; the remaining milliseconds round to whole
        // seconds, as 119,996 ms to 120. It needs one task scheduled, as peek otherwise gives
        // null.
        Delayed task = (Delayed) ((ScheduledThreadPoolExecutor) d.flushExecutor).getQueue().peek();
        return Math.round(task.getDelay(TimeUnit.MILLISECONDS) / 1000.0);
    }

    private PushHandler pushHandler() {
        return new PushHandler() {
            public void onLogout(Context c) { log.add("push"); }
            public void onAppClose(Context c) { log.add("push"); }
        };
    }

    @Test
    public void appOpenFetchesStaleConfigSchedulesFlushSendsQueuedEventsAndRegistersFcm() throws Exception {
        startBackend("{config: {flush_interval: 200}, meta: {campaigns: []}}");
        // 3,601,000 ms is one hour and one second; the test relies on this making the stored
        // config stale so that open fetches it.
        store().cache.setLastSyncTime(System.currentTimeMillis() - 3_601_000);
        queue("E1");
        SdkConfig.getConfig().periodicFlush.interval = 120;
        MoEDispatcher d = MoEDispatcher.getInstance(app);
        // With the queue held, the config fetch cannot run yet, so the flush that onAppOpen
        // schedules at once knows only the local 120 s.
        Semaphore gate = blockQueue();
        d.onAppOpen();
        assertEquals(120, flushDelay(d));
        gate.release();
        drain();
        assertEquals("[E1]", sent());
        assertEquals(0, store().getQueuedEvents().length());
        assertEquals("FCM", store().getPushInfo().service);

        d.onAppOpen(); // the fetched default (200) is now the larger
        assertEquals(200, flushDelay(d));
        // Stopped so the periodic flush does not outlive the test.
        d.flushExecutor.shutdownNow();
    }

    @Test
    public void appOpenWhileDisabledOnlyClearsDataAndResetOrPushOptOutTurnsFeaturesOff() throws Exception {
        startBackend("{}");
        MoEDispatcher d = MoEDispatcher.getInstance(app);
        // commit writes synchronously, so the flag is in storage before onAppOpen reads it.
        store().prefs.edit().putBoolean("sdk_enabled", false).commit();
        queue("E1");
        d.onAppOpen();
        drain();
        assertEquals(0, store().getQueuedEvents().length());
        assertTrue(backend.events.isEmpty());
        assertNull(d.flushExecutor);
        assertEquals("", store().getPushInfo().service);

        // The stored token "t" gives the test something to see emptied by the reset.
        store().prefs.edit().putBoolean("sdk_enabled", true).putBoolean("reset_required", true)
                .putBoolean("push_opted_out", true).putString("mi_push_token", "t").commit();
        PushManager.a().d_3 = "FCM plugin";
        d.onAppOpen();
        drain();
        d.flushExecutor.shutdownNow();
        SdkConfig config = SdkConfig.getConfig();
        // Each of these five flags must end false.
        assertFalse(config.optOutConfig.pushEnabled || config.optOutConfig.pushTokenEnabled || config.optOutConfig.inAppEnabled);
        assertFalse(config.featureState.trackingEnabled || config.featureState.syncEnabled);
        assertEquals("", store().getPushTokens().oemToken);
        assertEquals("", store().getPushInfo().service);
    }

    @Test
    public void appCloseNotifiesQueuesExitSendsRegistersStopsFlushAndSavesScreens() throws Exception {
        startBackend("{}");
        MoEDispatcher d = MoEDispatcher.getInstance(app);
        // The set-up activity's class name is what close saves under screen_names.
        Robolectric.buildActivity(Activity.class).setup();
        d.schedulePeriodicFlushIfRequired();
        // This listener throws, yet "background" is logged, so one failing listener does not stop
        // the next.
        SdkRegistry.getInstance().appBackgroundListeners.add(c -> { throw new IllegalStateException(); });
        SdkRegistry.getInstance().appBackgroundListeners.add(c -> log.add("background"));
        PushHandlerHolder.getInstance().handler = pushHandler();
        d.onAppClose();
        drain();
        // The exit event is queued, but its send waits on the main looper for
        // SENDING_DELAY_MILLIS.
        assertEquals("MOE_APP_EXIT", store().getQueuedEvents().getJSONObject(0).getString("name"));
        assertTrue(backend.events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DataSyncManager.SENDING_DELAY_MILLIS));
        drain();
        assertEquals("[MOE_APP_EXIT]", sent());
        assertEquals(0, store().getQueuedEvents().length());
        // Close also registered the device with the stored device id.
        assertEquals(store().getDeviceId(), backend.devices.get(0).getString("device_id"));
        assertTrue(d.flushExecutor.isShutdown());
        assertFalse(AnalyticsHelper.getInstance(app).sessionActive);
        assertEquals("[background, push]", log.toString());
        assertEquals(Set.of(Activity.class.getName()), store().prefs.getStringSet("screen_names", null));
    }

    @Test
    public void logoutSendsEventThenClearsEverythingAndNotifiesAllUnlessConfigDisabled() throws Exception {
        startBackend("{}");
        MoEDispatcher d = MoEDispatcher.getInstance(app);
        File dir = new File(new StorageCleaner(app).getStoragePath());
        assertTrue(new File(dir, "x").mkdirs());
        queue("E1");
        // last_sync_time and the device id are in place so that the later check that neither key
        // remains means something.
        store().cache.setLastSyncTime(1);
        store().getDeviceId();
        AnalyticsHelper.getInstance(app).onActivityStart();
        PushManager.a().c = c -> log.add("fcm");
        LogoutHandlerHolder.getInstance().handler = c -> log.add("logout");
        PushHandlerHolder.getInstance().handler = pushHandler();
        LogoutManagerHolder.getInstance().handler = c -> log.add("manager");
        // Throws, yet "done" still ends the log, so the next listener runs.
        SdkRegistry.getInstance().logoutCompleteListeners.add(() -> { throw new IllegalStateException(); });
        SdkRegistry.getInstance().logoutCompleteListeners.add(() -> log.add("done"));
        // With the remote config disabled, handleLogout does nothing: no handler called, no event
        // sent, the directory kept.
        SdkState.config.enabled = false;
        d.handleLogout(true);
        assertTrue(log.isEmpty() && backend.events.isEmpty() && dir.exists());

        SdkState.config.enabled = true;
        d.handleLogout(true);
        // The queued E1 reaches the server before MOE_LOGOUT, and a forced logout adds type =
        // "forced".
        assertEquals("[E1, MOE_LOGOUT]", sent());
        assertEquals("forced", backend.events.get(1).getJSONObject("attributes").getString("type"));
        assertFalse(dir.exists());
        assertFalse(store().prefs.contains("last_sync_time") || store().prefs.contains("device_id"));
        assertNull(AnalyticsHelper.getInstance(app).sessionId);
        // Order: logout handler, push handler, the PushManager callback, logout manager, then
        // completion listeners.
        assertEquals("[logout, push, fcm, manager, done]", log.toString());

        d.handleLogout(false);
        assertFalse(backend.events.get(2).getJSONObject("attributes").has("type"));
        // with the SDK disabled in storage no logout event is sent, and the queue is cleared unsent
        queue("E2");
        store().prefs.edit().putBoolean("sdk_enabled", false).commit();
        d.handleLogout(true);
        // Still 3: E1 and the forced and unforced logout events; E2 was cleared, never sent.
        assertEquals(3, backend.events.size());
        assertEquals(0, store().getQueuedEvents().length());
    }

    @Test
    public void appUpdateSendsLastRunAndNewVersionAtOnceUnlessDeferred() throws Exception {
        startBackend("{}");
        // Robolectric's mutable package info lets versionCode change between calls.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = 3;
        MoEDispatcher d = MoEDispatcher.getInstance(app);
        d.onAppOpen();
        drain();
        d.flushExecutor.shutdownNow();
        info.versionCode = 7;
        // No drain is needed: each event has reached the server when the call returns, and each
        // call makes the new version the next call's start, giving 3 to 7 and then 7 to 8.
        d.handleAppUpdateEvent();
        info.versionCode = 8;
        d.handleAppUpdateEvent();
        assertEquals("{\"VERSION_FROM\":3,\"VERSION_TO\":7}", backend.events.get(0).getString("attributes"));
        assertEquals("{\"VERSION_FROM\":7,\"VERSION_TO\":8}", backend.events.get(1).getString("attributes"));

        // Once this flag is set, the update event stays queued as UPDATE and the server keeps 2
        // events.
        MoEngage.c_3 = true;
        d.handleAppUpdateEvent();
        assertEquals(2, backend.events.size());
        assertEquals("UPDATE", store().getQueuedEvents().getJSONObject(0).getString("name"));
    }

    @Test
    public void periodicFlushSendsQueueAsOneBatchAndKeepsItWhenUnsent() throws Exception {
        startBackend("{}");
        queue("E1");
        queue("E2");
        // No drain: the send happens on the calling thread.
        MoEDispatcher.getInstance(app).batchAndSyncData();
        assertEquals("[E1, E2]", sent());
        assertEquals(0, store().getQueuedEvents().length());

        SdkConfig.getConfig().baseUrl = backend.url() + "/down"; // answers 404
        queue("E3");
        MoEDispatcher.getInstance(app).batchAndSyncData();
        // The failed send keeps E3 queued.
        assertEquals(1, store().getQueuedEvents().length());
    }

    @Test
    public void pushClickShowsAlertOrCouponDialogOnce() {
        MoEDispatcher d = MoEDispatcher.getInstance(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setIntent(new Intent().putExtra("gcm_alert", "Hi"));
        d.showDialogAfterPushClick(activity);
        // The alert extra alone shows no dialog; gcm_show_dialog "1" is needed too.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.getIntent().putExtra("gcm_show_dialog", "1");
        d.showDialogAfterPushClick(activity);
        assertEquals("Hi", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.reset();
        // Asked again for the same activity it shows nothing, so the alert appears once.
        d.showDialogAfterPushClick(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.setIntent(new Intent().putExtra("gcm_show_dialog", "1").putExtra("gcm_coupon_code", "C7"));
        d.showDialogAfterPushClick(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("C7"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the button's click work finish before the clipboard is read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("C7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
