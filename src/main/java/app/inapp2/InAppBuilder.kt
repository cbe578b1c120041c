/*
 * Handles one tracked event from end to end. It gets or builds the shared repository, checks that
 * the module is enabled and the controller allows evaluation, and drops events that aren't in the
 * cached trigger-event set. Campaigns stored for the event are filtered by their attribute
 * conditions, the first eligible one is chosen against the global state, and its payload is
 * fetched. Self-handled payloads are posted to the controller, while others are shown and marked
 * SHOWN. Each failed check returns early with a log line, and any exception is logged and
 * swallowed.
 */
package app.inapp2

import android.content.Context
import app.SdkConfig
import app.conditions.ConditionEvaluator
import app.dispatcher.model.Event
import app.dispatcher.logging.Logger
import app.dispatcher.utils.ViewUtils
import app.inapp.data.InAppCache
import app.inapp.data.InAppRepository
import app.inapp.data.local.LocalRepository
import app.inapp.data.remote.RemoteRepository
import app.inapp2.event.SelfHandledAction
import app.inapp2.model.EventContext
import app.inapp2.model.campaign.CampaignEntry
import app.inapp2.model.campaign.FilterCondition
import app.inapp2.model.network.CampaignRequest
import app.util.JsonUtils
import com.moe.pushlibrary.MoEHelper
import com.moengage.inapp.internal.InAppController
import org.json.JSONObject

internal class InAppBuilder
{
    private val logTag = "InApp_5.1.00_InAppBuilder"

    fun buildAndShow(context: Context, event: Event)
    {
        try
        {
            Logger.log("$logTag buildAndShowTriggerInApp() : $event")

            // Initialize repository
            val config = SdkConfig.getConfig()
            // Double-checked creation under the RepositoryHolder class lock. The volatile field is
            // read again inside the lock, so two threads arriving together build only one
            // repository, the same way RepositoryHolder.getRepository does.
            val repository = RepositoryHolder.repository ?: synchronized(RepositoryHolder::class.java)
            {
                val instance = RepositoryHolder.repository
                    ?: InAppRepository(LocalRepository(context, config), RemoteRepository(), InAppCache())
                RepositoryHolder.repository = instance
                instance
            }

            val inAppController = InAppController.h()
            if (!repository.isModuleEnabled())
            {
                // InApp module is disabled
                Logger.log("$logTag buildAndShowTriggerInApp() : InApp Module is disabled. Cannot show in-app.")
                return
            }

            if (!inAppController.c_3)
            {
                // Skip evaluation if meta sync is pending
                Logger.log("$logTag buildAndShowTriggerInApp() : Cannot show trigger in-app as sync is pending")
                return
            }

            InAppUtils.logCurrentInAppState(context)
            val campaignEvaluator = InAppEvaluator()

            // The trigger set comes from the cache, which stays empty until updateCache has run,
            // so before then every event ends here.
            if (!repository.cache.triggerEvents.contains(event.name))
            {
                Logger.log("$logTag buildAndShowTriggerInApp() : Given event is not a trigger event, event name: ${event.name}")
                return
            }

            val campaigns = repository.localRepository.getCampaignsForEvent(event.name)
            if (campaigns.isEmpty())
            {
                Logger.log("$logTag buildAndShowTriggerInApp() : No campaign for given event, This is strange.")
                return
            }

            val eventCampaigns = mutableListOf<CampaignEntry>()

            for (campaign in campaigns)
            {
                // Attributes are converted for each campaign. evaluateCondition turns any
                // exception into false, so a malformed condition drops only its own campaign.
                val attributeJson: JSONObject = JsonUtils.toJsonObject(event.attributes)
                val eventFilter = campaign.campaignMeta.filter
                // A campaign with no filter is dropped. One whose filter has an empty expression
                // is kept, because evaluateCondition returns true for it.
                val filterResult = eventFilter != null && evaluateCondition(eventFilter, attributeJson)

                if (filterResult)
                {
                    eventCampaigns.add(campaign)
                }
            }

            if (eventCampaigns.size == 0)
            {
                Logger.log("$logTag buildAndShowTriggerInApp() : No campaign satisfies the filter condition.")
                return
            }

            val globalState = repository.getGlobalState()
            // Only filtered campaigns reach the evaluator. A null result means none of them passed
            // its eligibility checks.
            val campaign = campaignEvaluator.findFirstEligibleCampaign(
                eventCampaigns,
                globalState,
                MoEHelper.getInstance(context).d_3
            )
            if (campaign == null)
            {
                Logger.log("$logTag buildAndShowTriggerInApp() : Did not find any suitable in-app")
                return
            }

            // Self-handled campaigns skip this controller check, while every other type must pass
            // it, and the check receives the full filtered list.
            if (campaign.campaignMeta.type != "SELF_HANDLED" && !inAppController.e(context, eventCampaigns))
            {
                Logger.log("$logTag buildAndShowTriggerInApp() : Cannot show in-app for config.")
                return
            }

            Logger.log("$logTag buildAndShowTriggerInApp() : Suitable Campaign: $campaign")

            // The persistent option decides whether a payload without a primary widget is
            // accepted; see fetchCampaignPayload.
            val campaignPayload = repository.fetchCampaignPayload(
                CampaignRequest(
                    repository.getDeviceInfo(),
                    campaign.campaignMeta.campaignId,
                    inAppController.g(),
                    MoEHelper.getInstance(context).d_3,
                    EventContext(event.name, JsonUtils.toJsonObject(event.attributes), ViewUtils.currentTimestamp())
                ),
                campaign.campaignMeta.deliveryControl.persistent
            )
            if (campaignPayload == null)
            {
                Logger.log("$logTag buildAndShowTriggerInApp() : Campaign Payload is empty. Cannot show campaign.")
                return
            }

            // The branch follows the payload type, not the campaign type checked above. Only the
            // shown branch records SHOWN here; a self-handled payload is handed off, and its state
            // isn't updated in this method.
            if (campaignPayload.type == "SELF_HANDLED")
            {
                InAppController.h().g.post { InAppController.r(campaignPayload) }
            }
            else
            {
                // show InApp
                inAppController.c(context, campaign, campaignPayload)
                repository.updateCampaignState(campaign.campaignMeta.campaignId, SelfHandledAction.SHOWN)
            }
        }
        catch (e: Exception)
        {
            Logger.logError("$logTag buildAndShowTriggerInApp() : ", e)
        }
    }

    // Returns true for a null or empty expression without evaluating it. Otherwise
    // ConditionEvaluator decides, and any exception from it yields false. Example: an expression
    // of "" gives true, while a condition whose evaluation throws gives false.
    fun evaluateCondition(condition: FilterCondition, attributes: JSONObject): Boolean
    {
        var result: Boolean
        try
        {
            Logger.log("$logTag execute() : Attribute JSON for evaluation $attributes")
            val filterExpression = condition.condition.expression
            if (filterExpression.isNullOrEmpty())
            {
                return true
            }
            result = ConditionEvaluator(filterExpression, attributes).evaluate()
        }
        catch (e: Exception)
        {
            Logger.logError("$logTag evaluateCondition() : ", e)
            result = false
        }

        Logger.log("$logTag evaluateCondition() : Evaluation result: $result")
        return result
    }
}
