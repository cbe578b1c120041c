/*
 * Declares the in-app backend calls: one fetching the device's campaign list, and three fetching a
 * campaign's payload for regular, self-handled and test campaigns; each returns its response
 * directly.
 */
package app.inapp.data.remote

import app.inapp2.model.network.CampaignRequest
import app.inapp2.model.network.MetaRequest
import app.inapp2.model.network.MetaResponse
import app.inapp2.model.network.PayloadResponse
import app.inapp2.model.network.TestPayloadResponse

/** The in-app requests to the backend. */
interface RemoteDataSource
{
    fun requestCampaignMeta(request: MetaRequest): MetaResponse

    fun requestCampaignPayload(request: CampaignRequest): PayloadResponse

    fun requestSelfHandledPayload(request: CampaignRequest): PayloadResponse

    fun requestTestPayload(request: CampaignRequest): TestPayloadResponse
}
