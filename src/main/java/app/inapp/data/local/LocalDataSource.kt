package app.inapp.data.local

import app.inapp2.event.SelfHandledAction
import app.inapp2.model.GlobalState
import app.inapp2.model.campaign.CampaignEntry
import org.json.JSONObject

/** Whether the app's settings leave the in-app module on. */
class InAppModuleConfig(val isEnabled: Boolean)

/** What the in-app module stores on the device. */
interface LocalDataSource
{
    fun getConfig(): InAppModuleConfig

    /** True until the SDK's remote config has been fetched once: the module waits for it. */
    fun isSyncPending(): Boolean

    fun getDeviceInfo(): JSONObject

    fun setLastSyncTime(time: Long)

    /** Replaces the stored campaigns; the state of a campaign that stays is kept. */
    fun saveCampaigns(campaignList: List<JSONObject>)

    fun setSyncInterval(interval: Long)

    fun setGlobalDelay(delay: Long)

    fun getAllCampaigns(): List<CampaignEntry>

    /** The stored campaigns that have not expired. */
    fun getSavedCampaigns(): List<CampaignEntry>

    fun getTriggerEvents(): Set<String>

    fun getCampaignsForEvent(name: String): List<CampaignEntry>

    fun getGlobalState(): GlobalState

    /** Records a show (count and time, of the campaign and of all) or a click. */
    fun updateCampaignState(campaignId: String, action: SelfHandledAction)
}
