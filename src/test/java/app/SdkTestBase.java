/*
 * Resets the SDK's static singletons before each Robolectric test and, on request, points the SDK
 * at a BackendServer built from JSON. resetSdk and stopBackend both drain the task queue first, so
 * work left by a test finishes before its singletons are cleared or its server stops. startBackend
 * writes into SdkConfig.getConfig(), so it must run after resetSdk has cleared SdkConfig's
 * instance.
 */
package app;

import android.app.Application;

import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.MoEngage;
import com.moengage.core.internal.push.PushManager;
import com.moengage.inapp.internal.InAppController;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dispatcher.MoEDispatcher;
import app.dispatcher.analytics.AnalyticsHelper;
import app.dispatcher.executor.TaskQueueHolder;
import app.dispatcher.handler.LogoutHandlerHolder;
import app.dispatcher.lifecycle.ActivityTracker;
import app.dispatcher.module.LogoutManagerHolder;
import app.dispatcher.push.PushHandlerHolder;
import app.dispatcher.remoteconfig.SdkState;
import app.dispatcher.storage.ComponentHolder;
import app.dispatcher.storage.ConfigAccessor;
import app.inapp2.RepositoryHolder;
import app.inapp2.StatsTracker;
import backend.BackendServer;

/** Fresh SDK singletons for each test, and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected Application app;
    protected BackendServer backend;

    @Before
    public void resetSdk() throws Exception {
        drain();
        Class<?>[] singletons = {SdkConfig.class, SdkRegistry.class, ComponentHolder.class, ConfigAccessor.class,
                AnalyticsHelper.class, LogoutHandlerHolder.class, PushHandlerHolder.class, LogoutManagerHolder.class,
                StatsTracker.class, MoEHelper.class, PushManager.class, InAppController.class, MoEDispatcher.class};
        // Clears each class's static field named instance by reflection; a class without such a
        // field throws NoSuchFieldException and fails setup.
        for (Class<?> singleton : singletons) setStatic(singleton, "instance", null);
        setStatic(RepositoryHolder.class, "repository", null);
        // The remote-config holders get new Config and State objects rather than null.
        SdkState.config = new SdkState.Config();
        SdkState.state = new SdkState.State();
        MoEngage.c_3 = false;
        ActivityTracker.currentActivity = null;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() throws Exception {
        drain();
        if (backend != null) backend.stop();
    }

    protected void startBackend(String data) throws Exception {
        // org.json accepts unquoted keys, so tests can pass compact text such as {config: {}}.
        backend = new BackendServer(new JSONObject(data));
        SdkConfig.getConfig().baseUrl = backend.url();
    }

    /** Waits until the task queue has run what it holds, and what those tasks queued. */
    protected static void drain() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            TaskQueueHolder.getInstance().submit(latch::countDown);
            // await gives up after 20 seconds and its result is ignored, so a stuck queue stalls a
            // test for about a minute at most instead of hanging it.
            latch.await(20, TimeUnit.SECONDS);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on the class itself; setAccessible lets a
        // private field be written, and the null target makes it a static write.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
