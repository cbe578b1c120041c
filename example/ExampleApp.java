/*
 * Drives the SDK through one app session inside a Robolectric test. It starts a local backend from
 * example/backend.json and points SdkConfig.baseUrl at it. It then runs app open, event tracking,
 * in-app show and self-handled requests, a copy action, app close and logout in that order, and
 * prints what each step left behind. After each call that hands work to the SDK, waitForSdk drains
 * the SDK's background queue and the main looper, so each printed value reflects finished work. At
 * the end it prints the events and device registrations the backend recorded, then stops the
 * server.
 */
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.FrameLayout;

import com.moe.pushlibrary.MoEHelper;
import com.moengage.inapp.internal.InAppController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.os.Looper;

import app.PayloadBuilder;
import app.SdkConfig;
import app.dispatcher.MoEDispatcher;
import app.dispatcher.analytics.AnalyticsHelper;
import app.dispatcher.data.sync.DataSyncManager;
import app.dispatcher.executor.TaskQueueHolder;
import app.dispatcher.remoteconfig.SdkState;
import app.dispatcher.storage.ComponentHolder;
import app.inapp.InAppHelper;
import app.inapp2.ActionManager;
import app.inapp2.RepositoryHolder;
import app.inapp2.model.CampaignInfo;
import app.inapp2.model.actions.CopyAction;
import backend.BackendServer;

/**
 * The example: plays an app that uses the SDK, with Robolectric as its Android host and the backend
 * stand-in serving example/backend.json. Run it with: mvn -B -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() throws Exception {
        BackendServer backend = new BackendServer(new JSONObject(new String(Files.readAllBytes(Paths.get("example/backend.json")))));
        // This must come before any SDK call, because RestClient builds every request URL from
        // baseUrl at the moment it posts.
        SdkConfig.getConfig().baseUrl = backend.url();
        Application app = RuntimeEnvironment.getApplication();
        MoEDispatcher dispatcher = MoEDispatcher.getInstance(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        dispatcher.onAppOpen();
        waitForSdk();
        say("app open: remote config enabled=" + SdkState.config.enabled + ", flush interval="
                + SdkState.config.defaultFlushInterval + "s; campaigns synced: "
                + RepositoryHolder.getRepository(app, SdkConfig.getConfig()).getCache().getCampaigns());

        MoEHelper.getInstance(app).trackEvent("Purchase", new PayloadBuilder().addAttribute("amount", 120));
        waitForSdk();
        say("tracked Purchase (amount 120): the renderer was handed " + InAppController.h().shown);

        InAppHelper.getInstance().showInApp(app);
        waitForSdk();
        say("showInApp: the renderer now holds " + InAppController.h().shown);

        InAppHelper.getInstance().getSelfHandledInApp(app);
        waitForSdk();
        say("getSelfHandledInApp: the app was handed " + InAppController.h().selfHandled);

        new ActionManager().performAction(activity, new FrameLayout(activity),
                new CopyAction("WELCOME10", "Code copied"), new CampaignInfo("welcome", "Welcome"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        say("copy action: the clipboard holds " + clipboard.getPrimaryClip().getItemAt(0).getText());

        dispatcher.onAppClose();
        // Moves the main looper clock forward by SENDING_DELAY_MILLIS, so a sending posted through
        // scheduleDataSending with that delay is now due. Its batch then goes onto the task queue,
        // which the next waitForSdk drains.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DataSyncManager.SENDING_DELAY_MILLIS));
        waitForSdk();
        say("app close: session active=" + AnalyticsHelper.getInstance(app).sessionActive
                + "; the scheduled sending leaves " + ComponentHolder.getCoreComponent(app, SdkConfig.getConfig()).getQueuedEvents().length() + " events queued");

        dispatcher.handleLogout(false);
        say("logout: session=" + AnalyticsHelper.getInstance(app).sessionId);

        say("the backend received these events:");
        for (JSONObject event : backend.events) say("  " + event.getString("name") + " " + event.getJSONObject("attributes"));
        say("and these device registrations: " + backend.devices);
        backend.stop();
    }

    // The SDK works on a background queue and posts to the main thread: let both finish.
    private static void waitForSdk() throws InterruptedException {
        // Runs three rounds because a queued task can post to the main thread, and work posted
        // there can submit further tasks. Each round first waits for everything queued before its
        // latch task, then runs the main looper until it is idle.
        for (int i = 0; i < 3; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            // The queue runs one task at a time in order, so the latch counts down only after
            // every earlier task has finished.
            TaskQueueHolder.getInstance().submit(latch::countDown);
            latch.await();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void say(String line) {
        System.out.println("example: " + line);
    }
}
