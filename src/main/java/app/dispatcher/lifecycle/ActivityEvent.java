package app.dispatcher.lifecycle;

import android.content.Context;

import com.moengage.inapp.internal.InAppController;

import app.SdkConfig;
import app.dispatcher.data.sync.DataSyncManager;
import app.inapp.InAppHelper;
import app.inapp.data.InAppRepository;
import app.inapp2.RepositoryHolder;

/**
 * The app-open task: syncs the in-app campaigns for the session, runs the show and self-handled
 * requests that waited for the sync, then the open flush that onAppOpen marked as pending.
 */
public class ActivityEvent implements Runnable {
    private final Context context;

    public ActivityEvent(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        InAppRepository repository = RepositoryHolder.getRepository(context, SdkConfig.getConfig());
        InAppController controller = InAppController.h();
        controller.c_3 = repository.fetchCampaignMeta();
        repository.updateCache();
        if (controller.c_3 && controller.d_3) {
            controller.d_3 = false;
            InAppHelper.getInstance().showInApp(context);
        }
        if (controller.c_3 && controller.e_4) {
            controller.e_4 = false;
            InAppHelper.getInstance().getSelfHandledInApp(context);
        }

        SdkConfig.OpenState openState = SdkConfig.getConfig().openState;
        while (openState.pending && openState.retryCount > 0) {
            openState.retryCount--;
            openState.pending = !DataSyncManager.getInstance().batchAndSyncData(context);
        }
    }
}
