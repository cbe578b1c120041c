package app.inapp.model;

import app.inapp.model.actions.CustomAction;
import app.inapp.model.actions.NavigateAction;

/** A campaign as the app sees it in callbacks and self-handled calls. */
public class InAppCampaign {
    public final String campaignId;
    public final String campaignName;
    public final CustomAction customAction;
    /** The self-handled campaign's content, as JSON text; null for other campaigns. */
    public final String selfHandledData;
    public final NavigateAction navigationAction;

    public InAppCampaign(String campaignId, String campaignName, CustomAction customAction,
            String selfHandledData, NavigateAction navigationAction) {
        this.campaignId = campaignId;
        this.campaignName = campaignName;
        this.customAction = customAction;
        this.selfHandledData = selfHandledData;
        this.navigationAction = navigationAction;
    }

    @Override
    public String toString() {
        return "InAppCampaign{campaignId=" + campaignId + ", campaignName=" + campaignName
                + ", customAction=" + customAction + ", selfHandledData=" + selfHandledData
                + ", navigationAction=" + navigationAction + '}';
    }
}
