/*
 * Picks a campaign of one type for display and fetches its payload: findEligibleCampaign narrows
 * the stored campaigns to that type without a trigger event and lets InAppEvaluator choose, and
 * campaignRequest builds the payload request from the repository's device info and the campaign
 * id. Both run methods read their repository from RepositoryHolder with the current SdkConfig.
 */
package app.inapp2.task

import android.content.Context
import app.SdkConfig
import app.dispatcher.logging.Logger
import app.inapp.data.InAppRepository
import app.inapp2.InAppEvaluator
import app.inapp2.RepositoryHolder
import app.inapp2.event.SelfHandledAction
import app.inapp2.model.campaign.CampaignEntry
import app.inapp2.model.network.CampaignRequest
import com.moe.pushlibrary.MoEHelper
import com.moengage.inapp.internal.InAppController

/** Shows the first eligible general campaign: its payload goes to InAppController.c and the show is recorded. */
internal class ShowInAppTask(private val context: Context) : Runnable
{
    override fun run()
    {
        val repository = RepositoryHolder.getRepository(context, SdkConfig.getConfig())
        val campaign = findEligibleCampaign(context, repository, "GENERAL") ?: return
        // The persistent flag matters for empty payloads: in the sync test an empty one comes back
        // only when this is true.
        val payload = repository.fetchCampaignPayload(
            campaignRequest(context, repository, campaign),
            campaign.campaignMeta.deliveryControl.persistent
        ) ?: return
        InAppController.h().c(context, campaign, payload)
        // Reached only when a payload came back, so a failed fetch leaves the show count
        // unchanged.
        repository.updateCampaignState(campaign.campaignMeta.campaignId, SelfHandledAction.SHOWN)
    }
}

/** The first eligible campaign of the type among the stored ones, in their current state, that no event triggers. */
internal fun findEligibleCampaign(context: Context, repository: InAppRepository, type: String): CampaignEntry?
{
    val campaigns = repository.getSavedCampaigns().filter {
        it.campaignMeta.type == type && it.campaignMeta.triggerEvent == null
    }
    val campaign = InAppEvaluator().findFirstEligibleCampaign(
        campaigns, repository.getGlobalState(), MoEHelper.getInstance(context).d_3
    )
    Logger.log("InApp_5.1.00_ShowInAppTask : eligible $type campaign: $campaign")
    return campaign
}

internal fun campaignRequest(context: Context, repository: InAppRepository, campaign: CampaignEntry) = CampaignRequest(
    repository.getDeviceInfo(),
    campaign.campaignMeta.campaignId,
    InAppController.h().g(),
    MoEHelper.getInstance(context).d_3
)
