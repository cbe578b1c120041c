/*
 * Gates and performs the in-app network calls, and keeps the local store and the shared in-memory
 * cache in step. Every fetch first calls isModuleEnabled, so a disabled SDK, a disabled module or
 * a pending sync makes each fetch return null or false without sending a request.
 * fetchCampaignMeta writes the synced campaigns, sync time, interval and delay to the local store,
 * and updateCache must run afterwards to copy campaigns, trigger events and saved campaigns into
 * the InAppCache. Calls not declared here, such as getDeviceInfo, go through the delegated local
 * and remote data sources.
 */
package app.inapp.data

import app.dispatcher.logging.Logger
import app.dispatcher.remoteconfig.SdkState
import app.dispatcher.utils.ViewUtils
import app.inapp.data.local.LocalDataSource
import app.inapp.data.remote.RemoteDataSource
import app.inapp2.StatsTracker
import app.inapp2.model.CampaignPayload
import app.inapp2.model.network.CampaignRequest
import app.inapp2.model.network.MetaRequest
import app.inapp2.model.network.TestPayloadResponse

/**
 * Repository used to store and process In-App campaigns.
 */
internal class InAppRepository constructor(
    val localRepository: LocalDataSource,
    val remoteRepository: RemoteDataSource,
    val cache: InAppCache
)  : LocalDataSource by localRepository, RemoteDataSource by remoteRepository {


    private val logTag = "InApp_5.1.00_InAppRepository"

    /**
     * Fetches the campaign payload for campaign Id
     */
    fun fetchTestCampaignPayload(campaignId: String): TestPayloadResponse?
    {
        Logger.log("$logTag fetchTestCampaignPayload() : Fetching in-app test campaign payload.")

        // Any exception from the gate, the device info or the request is logged and turned into
        // null, so callers see the same result as for a disabled module.
        try
        {
            if (!isModuleEnabled())
            {
                return null
            }

            // The request carries only device info and the campaign id, with none of the event
            // context that a trigger request sends.
            val request = CampaignRequest(getDeviceInfo(), campaignId)

            return remoteRepository.requestTestPayload(request)
        }
        catch (e: Exception)
        {
            Logger.logError("$logTag fetchTestCampaignPayload() :  ", e)

            return null
        }
    }









    /**
     * All four conditions must hold: the stored config is enabled, the SDK and its in-app module
     * are enabled, and no sync is pending. A single false value disables every fetch in this
     * class.
     */
    fun isModuleEnabled():Boolean
    {
        val result = localRepository.getConfig().isEnabled && SdkState.state.isSdkEnabled
                && SdkState.state.isInAppEnabled && !localRepository.isSyncPending()

        Logger.log("$logTag isModuleEnabled() : isEnabled? $result")

        return result;
    }

    fun updateCache()
    {
        Logger.log("$logTag updateCache() : Updating in-app cache.")

        // fetchCampaignMeta saves campaigns without touching this cache, so call this after a
        // sync or trigger checks keep using the old event set.
        cache.campaigns = localRepository.getAllCampaigns()
        cache.triggerEvents = localRepository.getTriggerEvents()
        cache.savedCampaigns = localRepository.getSavedCampaigns()
    }


    fun fetchCampaignPayload(
        request: CampaignRequest,
        persistent: Boolean
    ): CampaignPayload?
    {
        Logger.log("$logTag fetchCampaignPayload() : Fetching in-app campaign payload.")

        try
        {
            if (!this.isModuleEnabled())
            {
                return null
            }

            val campaignResponse = remoteRepository.requestCampaignPayload(request)

            // A failed response always returns null. A 409 is recorded only when the response is
            // also retryable, while any code other than 200 and 409 is recorded by the second
            // check.
            if (!campaignResponse.isSuccessful)
            {
                if (campaignResponse.isRetryable)
                {
                    StatsTracker.getInstance().logFailure(ViewUtils.currentTimestamp())
                }

                // Only status codes other than 200 and 409 are recorded as failures
                if (campaignResponse.statusCode != 409 && campaignResponse.statusCode != 200)
                {
                    StatsTracker.getInstance().logFailure(ViewUtils.currentTimestamp())
                }
                return null
            }

            val payload = campaignResponse.payload

            // A primaryWidgetId of -1 rejects the payload unless the campaign is persistent: with
            // persistent false the result is null, and with persistent true the same payload is
            // returned. A successful response with a null payload also yields null.
            if (payload != null && payload.primaryWidgetId == -1 && !persistent)
            {
                Logger.logWarning("$logTag fetchCampaignPayload() : Primary widget missing for a campaign, which isn't persistent. Cannot show campaign. ")
                return null
            }
            return payload
        }
        catch (e: Exception)
        {
            Logger.logError("$logTag fetchCampaignPayload() : ", e)
            return null
        }
    }


    /**
     * Fetches the campaign meta data from the server and syncs with the local repository.
     */
    fun fetchCampaignMeta(): Boolean
    {
        try
        {
            Logger.log("$logTag fetchCampaignMeta() : Fetching in-app campaign meta")

            if (!this.isModuleEnabled())
            {
                return false
            }

            val request = MetaRequest(this.getDeviceInfo())

            val response = remoteRepository.requestCampaignMeta(request)
            Logger.log("$logTag fetchInAppCampaignMeta() : Sync Success: ${response.isSuccessful}")

            Logger.log("$logTag fetchInAppCampaignMeta() : Sync Interval: ${response.syncInterval}")
            Logger.log("$logTag fetchInAppCampaignMeta() : Global Delay: ${response.globalDelay}")

            // The time is taken before the success check but stored only when the sync succeeded,
            // so a failed sync leaves the last sync time unchanged.
            val syncTime = ViewUtils.currentTimeMillis()

            if (!response.isSuccessful)
            {
                return false
            }

            localRepository.setLastSyncTime(syncTime)

            // A missing campaign list is passed on as an empty list, so a successful sync with no
            // campaigns still calls saveCampaigns.
            val campaigns = response.campaigns ?: emptyList()
            this.localRepository.saveCampaigns(campaignList = campaigns)

            // Only a positive interval is stored, so an interval of 0 keeps the previous one. The
            // delay check below accepts 0, so a delay of 0 is stored while a negative value keeps
            // the old delay.
            if (response.syncInterval > 0)
            {
                this.localRepository.setSyncInterval(response.syncInterval)
            }

            if (response.globalDelay >= 0)
            {
                localRepository.setGlobalDelay(response.globalDelay)
            }

            return true
        }
        catch (e: Exception)
        {
            Logger.logError("$logTag fetchCampaignMeta():  ", e)
            return false
        }
    }

    /**
     * Unlike the other fetches, this one has no try/catch, so an exception from the request
     * reaches the caller instead of becoming null.
     */
    fun fetchSelfHandledPayload(request: CampaignRequest): CampaignPayload?
    {
        Logger.log("$logTag fetchSelfHandledPayload() : Fetching in-app self handled campaign payload.")

        if (!this.isModuleEnabled())
        {
            return null
        }
        val response = remoteRepository.requestSelfHandledPayload(request)

        if (response.isSuccessful)
        {
            return response.payload
        }

        if (response.isRetryable)
        {
            StatsTracker.getInstance().logFailure(ViewUtils.currentTimestamp())
        }

        val statusCode = response.statusCode
        // Only status codes other than 200 and 409 are recorded as failures
        if (statusCode != 409 && statusCode != 200)
        {
            StatsTracker.getInstance().logFailure(ViewUtils.currentTimestamp())
        }
        return null
    }



}
