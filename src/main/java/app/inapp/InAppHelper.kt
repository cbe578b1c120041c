/*
 * Provides one shared object through which the app asks for in-app campaigns to be shown or handed
 * over for self-handling, and reports shown, clicked, primary-clicked and dismissed outcomes of
 * self-handled campaigns. Each method first gets the repository from RepositoryHolder with
 * SdkConfig.getConfig() and returns quietly if the module is disabled. The show and fetch requests
 * also read c_3 on the InAppController singleton, and queue nothing when it is false. Work is
 * either added to TaskQueueHolder's queue as a task or sent at once as an event through MoEHelper.
 * Every method catches Exception and only logs it, so no failure reaches the caller.
 */
package app.inapp

import android.content.Context
import app.PayloadBuilder
import app.SdkConfig
import app.dispatcher.logging.Logger
import app.dispatcher.executor.TaskQueueHolder
import app.dispatcher.utils.ViewUtils
import app.inapp.model.InAppCampaign
import app.inapp.store.InAppStore
import app.inapp2.RepositoryHolder
import app.inapp2.event.SelfHandledAction
import app.inapp2.task.SelfHandledEventTask
import app.inapp2.task.SelfHandledInAppTask
import app.inapp2.task.ShowInAppTask
import com.moe.pushlibrary.MoEHelper
import com.moengage.inapp.internal.InAppController

/**
 * The private constructor forces every caller through getInstance(), so they all share the same
 * inAppStore.
 */
class InAppHelper private constructor() {

    /**
     * 日志Tag
     */
    val tag = "InApp_5.1.00_MoEInAppHelper"

    /**
     * The field is created once with the singleton and is visible to Java as a plain mutable
     * field, so reassigning it changes the store for every caller.
     */
    @JvmField
    var inAppStore: InAppStore = InAppStore()

    companion object {
        // @Volatile makes the write to instance visible to other threads, and the unlocked first
        // check in getInstance relies on that.
        @Volatile
        private var instance: InAppHelper? = null

        @JvmStatic
        fun getInstance(): InAppHelper {
            // The outer check skips the lock once the instance exists. The inner check, made under
            // the lock, stops two threads that both saw null from each building an instance.
            if (instance == null) {
                synchronized(InAppHelper::class.java) {
                    if (instance == null) {
                        instance = InAppHelper()
                    }
                }
            }
            // The !! cannot throw here, because instance is only ever assigned a new non-null
            // InAppHelper and has been set by this point.
            return instance!!
        }
    }

    /**
     * Queues a SelfHandledInAppTask only when the module is enabled and controller.c_3 is true.
     */
    fun getSelfHandledInApp(context: Context) {
        try {
            Logger.log("$tag getSelfHandledInApp() : Inside getSelfHandledInApp() will try to return in-app if possible.")
            val repository = RepositoryHolder.getRepository(context, SdkConfig.getConfig())
            if (!repository.isModuleEnabled()) {
                Logger.log("$tag getSelfHandledInApp() : InApp Module is disabled. Cannot show in-app.")
                return
            }
            val controller = InAppController.getInstance()
            // When c_3 is false this call only sets e_4 to true and returns. showInApp sets d_3
            // instead in the same case, so the two kinds of request leave separate flags on the
            // controller.
            if (!controller.c_3) {
                Logger.log("$tag getSelfHandledInApp() : Either campaign sync is pending or campaign cannot be shown because of global delay.")
                controller.e_4 = true
                return
            }
            Logger.log("$tag getSelfHandledInApp() : Will try to return self handled in-app.")
            TaskQueueHolder.getInstance().addTask(SelfHandledInAppTask(context))
        } catch (e: Exception) {
            Logger.e("$tag getSelfHandledInApp() : ", e)
        }
    }

    /**
     * Tracks MOE_IN_APP_CLICKED with campaign_id and campaign_name, and adds widget_id only when
     * widgetId is positive. For example, widgetId 0 or -1 sends just the two campaign attributes,
     * while 3 also adds widget_id=3.
     */
    fun logSelfHandledClick(context: Context, campaign: InAppCampaign, widgetId: Int) {
        try {
            Logger.log("$tag selfHandledClicked() : Will log self handled click. $campaign")
            // This check needs both selfHandledData and a non-empty campaign id.
            // logSelfHandledPrimaryClick and logSelfHandledShown check only the id.
            if (campaign.selfHandledData == null || ViewUtils.isEmpty(campaign.campaignId)) {
                Logger.warn("$tag selfHandledClicked() : Ignoring request, Reason - one of the following - Campaign object is null or Campaign is not of type self handled or Campaign is an empty string.")
                return
            }
            val repository = RepositoryHolder.getRepository(context, SdkConfig.getConfig())
            if (!repository.isModuleEnabled()) {
                Logger.log("$tag selfHandledClicked() : SDK disabled")
                return
            }
            val properties = PayloadBuilder()
            properties.addAttribute("campaign_id", campaign.campaignId)
            properties.addAttribute("campaign_name", campaign.campaignName)
            if (widgetId > 0) {
                properties.addAttribute("widget_id", widgetId)
            }
            // The event is tracked at once on the calling thread, whereas the primary-click and
            // shown paths queue a task instead.
            MoEHelper.getInstance(context).trackEvent("MOE_IN_APP_CLICKED", properties)
        } catch (e: Exception) {
            Logger.e("$tag selfHandledClicked() : ", e)
        }
    }

    /**
     * Uses the same guards as logSelfHandledClick and tracks MOE_IN_APP_DISMISSED, with only
     * campaign_id and campaign_name and never a widget id.
     */
    fun logSelfHandledDismissed(context: Context, campaign: InAppCampaign) {
        try {
            Logger.log("$tag selfHandledDismissed() : Will log self-handled dismissed. $campaign")
            if (campaign.selfHandledData == null || ViewUtils.isEmpty(campaign.campaignId)) {
                Logger.warn("$tag selfHandledDismissed() : Campaign object or Id is null. Ignoring request")
                return
            }
            val repository = RepositoryHolder.getRepository(context, SdkConfig.getConfig())
            if (!repository.isModuleEnabled()) {
                Logger.log("$tag selfHandledDismissed() : SDK disabled")
                return
            }
            val properties = PayloadBuilder()
            properties.addAttribute("campaign_id", campaign.campaignId)
            properties.addAttribute("campaign_name", campaign.campaignName)
            MoEHelper.getInstance(context).trackEvent("MOE_IN_APP_DISMISSED", properties)
        } catch (e: Exception) {
            Logger.e("$tag selfHandledDismissed() : ", e)
        }
    }

    /**
     * Reports the click by queueing a SelfHandledEventTask with CLICKED rather than tracking an
     * event, and does not require selfHandledData.
     */
    fun logSelfHandledPrimaryClick(context: Context, campaign: InAppCampaign) {
        try {
            Logger.log("$tag selfHandledPrimaryClicked() : Will log self handled primary clicked. $campaign")
            if (ViewUtils.isEmpty(campaign.campaignId)) {
                Logger.warn("$tag selfHandledPrimaryClicked() : Ignoring request.")
                return
            }
            val repository = RepositoryHolder.getRepository(context, SdkConfig.getConfig())
            if (!repository.isModuleEnabled()) {
                Logger.log("$tag selfHandledPrimaryClicked() : SDK disabled")
                return
            }
            val selfHandledEventTask = SelfHandledEventTask(context, campaign.campaignId, SelfHandledAction.CLICKED, true)
            TaskQueueHolder.getInstance().addTask(selfHandledEventTask)
        } catch (e: Exception) {
            Logger.e("$tag selfHandledPrimaryClicked() : ", e)
        }
    }

    fun logSelfHandledShown(context: Context, campaign: InAppCampaign) {
        try {
            Logger.log("$tag selfHandledShown() : Will log self handled shown $campaign")
            if (ViewUtils.isEmpty(campaign.campaignId)) {
                Logger.warn("$tag selfHandledCampaignShown() : Campaign object or Id is null. Ignoring request.")
                return
            }
            val repository = RepositoryHolder.getRepository(context, SdkConfig.getConfig())
            if (!repository.isModuleEnabled()) {
                Logger.log("$tag selfHandledShown() : SDK disabled")
                return
            }
            val controller = InAppController.getInstance()
            // The controller's A is called on the calling thread with the campaign id and name
            // before the SHOWN task is queued.
            controller.A(context, campaign.campaignId, campaign.campaignName)
            val selfHandledEventTask = SelfHandledEventTask(context, campaign.campaignId, SelfHandledAction.SHOWN, true)
            TaskQueueHolder.getInstance().addTask(selfHandledEventTask)
        } catch (e: Exception) {
            Logger.e("$tag selfHandledShown() : ", e)
        }
    }

    /**
     * Queues a ShowInAppTask under the same enabled and c_3 checks as getSelfHandledInApp. When
     * c_3 is false it sets d_3 rather than e_4.
     */
    fun showInApp(context: Context) {
        try {
            Logger.log("$tag showInApp() : Inside showInApp() will try to show in-app if possible.")
            val repository = RepositoryHolder.getRepository(context, SdkConfig.getConfig())
            if (!repository.isModuleEnabled()) {
                Logger.log("$tag showInApp() : InApp Module is disabled. Cannot show in-app.")
                return
            }
            val controller: InAppController = InAppController.getInstance()
            if (!controller.c_3) {
                Logger.log("$tag showInApp() : Either campaign sync is pending or campaign cannot be shown because of global delay.")
                controller.d_3 = true
                return
            }
            Logger.log("$tag showInApp() : Will try to show in-app")
            TaskQueueHolder.getInstance().addTask(ShowInAppTask(context))
        } catch (e: Exception) {
            Logger.e("$tag showInApp() : ", e)
        }
    }

}
