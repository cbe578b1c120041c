package app.inapp2.task

import android.content.Context
import app.PayloadBuilder
import app.SdkConfig
import app.inapp2.RepositoryHolder
import app.inapp2.event.SelfHandledAction
import com.moe.pushlibrary.MoEHelper

/** Records that a self-handled campaign was shown or clicked and, when trackEvent is set, tracks it. */
internal class SelfHandledEventTask(
    private val context: Context,
    private val campaignId: String,
    private val action: SelfHandledAction,
    private val trackEvent: Boolean
) : Runnable
{
    override fun run()
    {
        RepositoryHolder.getRepository(context, SdkConfig.getConfig()).updateCampaignState(campaignId, action)
        if (trackEvent)
        {
            MoEHelper.getInstance(context).trackEvent(action.eventName, PayloadBuilder().addAttribute("campaign_id", campaignId))
        }
    }
}
