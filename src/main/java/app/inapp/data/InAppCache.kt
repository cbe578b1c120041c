package app.inapp.data

import app.inapp2.model.campaign.CampaignEntry

/**
 * Holds the campaigns and trigger events used by the in-app module.
 */
internal class InAppCache
{
    /**
     * All campaigns from the local repository
     */
    var campaigns = emptyList<CampaignEntry>()

    /**
     * Trigger events of all campaigns, used to check whether an event can trigger any campaign.
     */
    var triggerEvents = emptySet<String>()

    // Filled from getSavedCampaigns by InAppRepository.updateCache and empty until then.
    var savedCampaigns = emptyList<CampaignEntry>()



}
