package app.inapp2.model.network

import app.inapp2.model.CampaignPayload
import org.json.JSONObject

/** The backend's answer to a payload request; a server error (5xx) may be retried. */
class PayloadResponse(
    val isSuccessful: Boolean,
    val isRetryable: Boolean,
    val statusCode: Int,
    val payload: CampaignPayload?
)

/** The answer to a test campaign's payload request. */
typealias TestPayloadResponse = PayloadResponse

/** The backend's campaigns for this device; a value below 0 means the backend gave none. */
class MetaResponse(
    val isSuccessful: Boolean,
    val syncInterval: Long,
    val globalDelay: Long,
    val campaigns: List<JSONObject>?
)
