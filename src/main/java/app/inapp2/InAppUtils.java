/*
 * Static helpers for the in-app code: screen pixel size, status bar height, a check of whether
 * Glide's GIF classes can be loaded, and a verbose dump of the current in-app state. The state
 * dump reads the current screen name and context, then takes the shared InAppRepository from
 * RepositoryHolder, creating it on first use, and logs the global delay and show times from its
 * GlobalState.
 */
package app.inapp2;

import android.content.Context;
import android.util.DisplayMetrics;

import com.moe.pushlibrary.MoEHelper;
import com.moengage.inapp.internal.InAppController;

import java.util.ArrayList;
import java.util.List;

import app.SdkConfig;
import app.dispatcher.logging.Logger;
import app.dispatcher.utils.ViewUtils;
import app.inapp2.model.GlobalState;
import app.inapp2.model.ScreenSize;
import app.inapp.data.InAppCache;
import app.inapp.data.InAppRepository;
import app.inapp.data.local.LocalRepository;
import app.inapp.data.remote.RemoteRepository;

public class InAppUtils {
  private static final String TAG = "InApp_5.1.00_InAppUtils";

  /**
   * Both classes must load for GIF support to be reported.
   */
  public static final String[] glideClassNames = new String[] {
    "com.bumptech.glide.load.resource.gif.GifDrawable", "com.bumptech.glide.Glide"
  };
  /**
   * Filled with two model names by the static block below when the class initializes.
   */
  public static final ArrayList<String> blockedDeviceModels = new ArrayList<String>();

  static {
    blockedDeviceModels.add("HMD Global");
    blockedDeviceModels.add("OnePlus");
  }

  public static ScreenSize getScreenSize(Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return new ScreenSize(metrics.widthPixels, metrics.heightPixels);
  }

  public static int getStatusBarHeight(Context context) {
    int result = 0;
    // getIdentifier returns 0 when the platform defines no status_bar_height dimension, and the
    // height then stays 0.
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = context.getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  public static boolean hasGifSupport() {

    try {
      ClassLoader classLoader = InAppUtils.class.getClassLoader();
      for (String className : glideClassNames) {
        // initialize is false, so the classes are looked up without running their static
        // initializers. A missing class throws, and the catches below turn that into false.
        Class<?> loadedClass = Class.forName(className, false, classLoader);
        if (loadedClass == null) return false;
      }
      return true;
    } catch (Exception | NoClassDefFoundError e) {
      Logger.verbose(TAG + " hasGifSupport() Glide library not found");
    } catch (Throwable e) {
      Logger.verbose(TAG + " hasGifSupport() Glide library not found");
    }
    return false;
  }

  public static void logCurrentInAppState(Context context) {
    Logger.verbose(
      TAG
        + " logCurrentInAppState() : Current Activity Name: "
        + InAppController.h().g());

    List<String> currentContext = MoEHelper.b(context).d_3;

    if (currentContext != null) {
      Logger.verbose(
        TAG
          + " logCurrentInAppState() : Current context: "
          + currentContext);
    } else {
      Logger.verbose(
        TAG
          + " logCurrentInAppState() : No context set.");
    }

    SdkConfig sdkConfig = SdkConfig.getConfig();
    InAppRepository repository = RepositoryHolder.repository;
    // The second read inside the lock lets a thread that lost the race reuse the instance another
    // thread built instead of making a second one; later calls skip the lock.
    if (repository == null) {
      synchronized (RepositoryHolder.class) {
        repository = RepositoryHolder.repository;
        if (repository == null) {
          repository = new InAppRepository(
            new LocalRepository(context, sdkConfig), new RemoteRepository(), new InAppCache());
        }
        RepositoryHolder.repository = repository;
      }
    }

    // Only the global delay and the two times from this state are logged, each time formatted by
    // ViewUtils.formatTime.
    final GlobalState globalState = repository.getGlobalState();

    Logger.verbose(
      TAG
        + " logCurrentInAppState() : Global Delay: "
        + globalState.globalDelay
        + "\n Last campaign shown at: "
        + ViewUtils.formatTime(globalState.lastShowTime)
        + "\n Current time: "
        + ViewUtils.formatTime(globalState.currentTime));
  }
}
