/*
 * Listens to activity lifecycle callbacks. A start marks the session active. A resume records the
 * activity's class name as the one in front and adds it to the shown screens. A pause clears that
 * record only when the paused activity is the recorded one.
 */
package app.dispatcher.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.dispatcher.analytics.AnalyticsHelper;
import app.dispatcher.storage.ConfigAccessor;

/** Activity callbacks: records the screens the app shows and the one in front. */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /** Class name of the resumed activity, null while none is. */
    public static volatile String currentActivity;

    @Override
    public void onActivityStarted(Activity activity) {
        AnalyticsHelper.getInstance(activity).onActivityStart();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity.getClass().getName();
        ConfigAccessor.getInstance().screenNames.add(currentActivity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The names are compared so that pausing an activity other than the recorded one leaves
        // currentActivity unchanged.
        if (activity.getClass().getName().equals(currentActivity)) currentActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
