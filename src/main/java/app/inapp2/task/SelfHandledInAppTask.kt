/*
 * Finds a SELF_HANDLED campaign through findEligibleCampaign, fetches its self-handled payload
 * with a request from campaignRequest, and posts the hand-off on InAppController.h().g; a null
 * campaign or payload ends the run, and no show is recorded here.
 */
package app.inapp2.task

import android.content.Context
import app.SdkConfig
import app.inapp2.RepositoryHolder
import com.moengage.inapp.internal.InAppController

/** Hands the first eligible self-handled campaign's payload to the app, through InAppController.r. */
internal class SelfHandledInAppTask(private val context: Context) : Runnable
{
    override fun run()
    {
        val repository = RepositoryHolder.getRepository(context, SdkConfig.getConfig())
        val campaign = findEligibleCampaign(context, repository, "SELF_HANDLED") ?: return
        val payload = repository.fetchSelfHandledPayload(campaignRequest(context, repository, campaign)) ?: return
        InAppController.h().g.post { InAppController.r(payload) }
    }
}
