package app.inapp2.model.network

import app.inapp2.model.EventContext
import org.json.JSONObject

/** Asks the backend for the campaigns of this device. */
class MetaRequest(val deviceInfo: JSONObject)

/** Asks the backend for one campaign's payload, with the screen, contexts and event it is shown for. */
class CampaignRequest(
    val deviceInfo: JSONObject,
    val campaignId: String,
    val currentActivity: String? = null,
    val contextList: List<String>? = null,
    val eventContext: EventContext? = null
)
