package app.inapp2.model.campaign;

/** A stored campaign: what the backend said of it and what happened to it on this device. */
public class CampaignEntry {
    public final CampaignMeta campaignMeta;
    public final CampaignState campaignState;

    public CampaignEntry(CampaignMeta campaignMeta, CampaignState campaignState) {
        this.campaignMeta = campaignMeta;
        this.campaignState = campaignState;
    }

    @Override
    public String toString() {
        return "CampaignEntry{campaignMeta=" + campaignMeta + ", campaignState=" + campaignState + '}';
    }
}
