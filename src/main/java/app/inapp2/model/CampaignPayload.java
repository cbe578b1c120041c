package app.inapp2.model;

import org.json.JSONObject;

/** What the backend serves to show a campaign: its type ("GENERAL", "SELF_HANDLED"), primary widget and content. */
public class CampaignPayload {
    public final String campaignId;
    public final String type;
    public final int primaryWidgetId;
    public final JSONObject content;

    public CampaignPayload(String campaignId, String type, int primaryWidgetId, JSONObject content) {
        this.campaignId = campaignId;
        this.type = type;
        this.primaryWidgetId = primaryWidgetId;
        this.content = content;
    }

    @Override
    public String toString() {
        return "CampaignPayload{campaignId=" + campaignId + ", type=" + type + ", primaryWidgetId="
                + primaryWidgetId + ", content=" + content + '}';
    }
}
