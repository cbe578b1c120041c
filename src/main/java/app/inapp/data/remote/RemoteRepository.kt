/*
 * Implements the in-app backend calls as JSON POSTs through RestClient. The meta call sends the
 * device info and maps the reply to a MetaResponse. The three payload calls share requestPayload
 * and differ only in path; a 200 reply becomes a CampaignPayload.
 */
package app.inapp.data.remote

import app.dispatcher.network.RestClient
import app.inapp2.model.CampaignPayload
import app.inapp2.model.network.CampaignRequest
import app.inapp2.model.network.MetaRequest
import app.inapp2.model.network.MetaResponse
import app.inapp2.model.network.PayloadResponse
import app.inapp2.model.network.TestPayloadResponse
import org.json.JSONArray
import org.json.JSONObject

/** Asks the backend over RestClient. */
internal class RemoteRepository : RemoteDataSource
{
    override fun requestCampaignMeta(request: MetaRequest): MetaResponse
    {
        val response = RestClient.post("/inapp/meta", JSONObject().put("device_info", request.deviceInfo))
        val json = response.body
        val campaigns = json.optJSONArray("campaigns")
        // Missing sync_interval or global_delay become -1, which MetaResponse treats as not given;
        // a missing campaigns array gives null, not an empty list.
        return MetaResponse(
            response.statusCode == 200,
            json.optLong("sync_interval", -1),
            json.optLong("global_delay", -1),
            campaigns?.let { array -> List(array.length()) { array.getJSONObject(it) } }
        )
    }

    override fun requestCampaignPayload(request: CampaignRequest): PayloadResponse =
        requestPayload("/inapp/campaign", request)

    override fun requestSelfHandledPayload(request: CampaignRequest): PayloadResponse =
        requestPayload("/inapp/selfhandled", request)

    override fun requestTestPayload(request: CampaignRequest): TestPayloadResponse =
        requestPayload("/inapp/test", request)

    private fun requestPayload(path: String, request: CampaignRequest): PayloadResponse
    {
        // Null when the request has no event; org.json's put with a null value removes the key, so
        // absent fields are left out of the body.
        val event = request.eventContext?.let {
            JSONObject().put("name", it.name).put("attributes", it.attributes).put("time", it.time)
        }
        val body = JSONObject()
            .put("device_info", request.deviceInfo)
            .put("campaign_id", request.campaignId)
            .put("current_activity", request.currentActivity)
            .put("contexts", request.contextList?.let { JSONArray(it) })
            .put("event", event)
        val response = RestClient.post(path, body)
        val json = response.body
        val isSuccessful = response.statusCode == 200
        // Only a 200 yields a payload; missing fields default to the requested id, GENERAL and -1.
        val payload = if (isSuccessful) CampaignPayload(
            json.optString("campaign_id", request.campaignId),
            json.optString("type", "GENERAL"),
            json.optInt("primary_widget_id", -1),
            json.optJSONObject("content")
        ) else null
        // Retryable only for 5xx: for example, 503 fails and is marked retryable, while 404 fails
        // and is not.
        return PayloadResponse(isSuccessful, response.statusCode >= 500, response.statusCode, payload)
    }
}
