package app.inapp2.model;

/** The campaign that an in-app action belongs to. */
public class CampaignInfo {
    public final String campaignId;
    public final String campaignName;

    public CampaignInfo(String campaignId, String campaignName) {
        this.campaignId = campaignId;
        this.campaignName = campaignName;
    }
}
