/*
 * Stores the in-app module's device data in a private SharedPreferences file named sdk_inapp. The
 * campaign list is kept as one JSON array, and each campaign's state under its own state_<id> key,
 * so replacing the list leaves the states untouched. Every campaign read reparses the array and
 * pairs each meta with its state, so getSavedCampaigns, getTriggerEvents and getCampaignsForEvent
 * all derive from getAllCampaigns. The sync-pending flag and the device id come from the core
 * component, not from these preferences. Times are seconds from ViewUtils.currentTimestamp.
 */
package app.inapp.data.local

import android.content.Context
import app.SdkConfig
import app.dispatcher.storage.ComponentHolder
import app.dispatcher.utils.ViewUtils
import app.inapp2.event.SelfHandledAction
import app.inapp2.model.GlobalState
import app.inapp2.model.campaign.CampaignEntry
import app.inapp2.model.campaign.CampaignMeta
import app.inapp2.model.campaign.CampaignState
import org.json.JSONArray
import org.json.JSONObject

/** The in-app module's storage, on SharedPreferences; times in seconds. */
internal class LocalRepository(context: Context, private val config: SdkConfig) : LocalDataSource
{
    // Keeps the application context, so the repository never holds an activity.
    private val context = context.applicationContext
    private val prefs = this.context.getSharedPreferences("sdk_inapp", Context.MODE_PRIVATE)

    override fun getConfig() = InAppModuleConfig(config.enabled && config.optOutConfig.inAppEnabled)

    // A zero sync time in the core cache means no sync has happened yet.
    override fun isSyncPending() = ComponentHolder.getCoreComponent(context, config).cache.lastSyncTime == 0L

    override fun getDeviceInfo(): JSONObject =
        JSONObject().put("device_id", ComponentHolder.getCoreComponent(context, config).deviceId)

    override fun setLastSyncTime(time: Long) = prefs.edit().putLong("last_sync_time", time).apply()

    override fun saveCampaigns(campaignList: List<JSONObject>) =
        prefs.edit().putString("campaigns", JSONArray(campaignList).toString()).apply()

    override fun setSyncInterval(interval: Long) = prefs.edit().putLong("sync_interval", interval).apply()

    override fun setGlobalDelay(delay: Long) = prefs.edit().putLong("global_delay", delay).apply()

    override fun getAllCampaigns(): List<CampaignEntry>
    {
        // An absent key parses as an empty array, giving an empty list.
        val array = JSONArray(prefs.getString("campaigns", "[]"))
        return List(array.length()) {
            val meta = CampaignMeta(array.getJSONObject(it))
            CampaignEntry(meta, getState(meta.campaignId))
        }
    }

    override fun getSavedCampaigns() =
        getAllCampaigns().filter { it.campaignMeta.expiryTime >= ViewUtils.currentTimestamp() }

    override fun getTriggerEvents() = getAllCampaigns().mapNotNull { it.campaignMeta.triggerEvent }.toSet()

    override fun getCampaignsForEvent(name: String) = getAllCampaigns().filter { it.campaignMeta.triggerEvent == name }

    // Missing keys read as 0, so before the first show lastShowTime is 0.
    override fun getGlobalState() =
        GlobalState(prefs.getLong("global_delay", 0), prefs.getLong("last_show_time", 0), ViewUtils.currentTimestamp())

    // Synchronized so two concurrent updates cannot both read the old count and lose one; for
    // example, show_count 2 becomes 3 on a show. A click keeps the count and time and only sets
    // clicked.
    @Synchronized
    override fun updateCampaignState(campaignId: String, action: SelfHandledAction)
    {
        val state = getState(campaignId)
        val now = ViewUtils.currentTimestamp()
        val json = if (action == SelfHandledAction.SHOWN)
            JSONObject().put("show_count", state.showCount + 1).put("last_show_time", now).put("clicked", state.isClicked)
        else
            JSONObject().put("show_count", state.showCount).put("last_show_time", state.lastShowTime).put("clicked", true)
        val editor = prefs.edit().putString("state_$campaignId", json.toString())
        // Only a show moves the global last_show_time that getGlobalState reads.
        if (action == SelfHandledAction.SHOWN) editor.putLong("last_show_time", now)
        editor.apply()
    }

    private fun getState(campaignId: String): CampaignState
    {
        // An unknown id parses as empty JSON, so the opt calls yield 0, 0 and false.
        val json = JSONObject(prefs.getString("state_$campaignId", "{}"))
        return CampaignState(json.optLong("show_count"), json.optLong("last_show_time"), json.optBoolean("clicked"))
    }
}
