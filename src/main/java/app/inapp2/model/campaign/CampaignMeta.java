package app.inapp2.model.campaign;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A campaign as the backend describes it, read from its JSON: campaign_id, campaign_name, type
 * ("GENERAL" or "SELF_HANDLED"), expiry_time (seconds), trigger_event, filter, screen_name,
 * contexts, persistent, max_count, minimum_delay (seconds) and ignore_global_delay.
 */
public class CampaignMeta {
    public final String campaignId;
    public final String campaignName;
    public final String type;
    public final long expiryTime;
    /** The event that shows this campaign; null for one that showInApp shows. */
    public final String triggerEvent;
    public final FilterCondition filter;
    public final DisplayControl displayControl;
    public final DeliveryControl deliveryControl;

    public CampaignMeta(JSONObject json) {
        campaignId = json.optString("campaign_id");
        campaignName = json.optString("campaign_name");
        type = json.optString("type", "GENERAL");
        expiryTime = json.optLong("expiry_time", Long.MAX_VALUE);
        triggerEvent = json.optString("trigger_event", null);
        filter = json.has("filter") ? new FilterCondition(json.optString("filter")) : null;
        displayControl = new DisplayControl(json);
        deliveryControl = new DeliveryControl(json);
    }

    public static class DisplayControl {
        public final Rules rules;

        DisplayControl(JSONObject json) {
            rules = new Rules(json);
        }
    }

    public static class Rules {
        /** The only screen to show on; null for any. */
        public final String screenName;
        /** The contexts to show in; null for any. */
        public final Set<String> contexts;

        Rules(JSONObject json) {
            screenName = json.optString("screen_name", null);
            JSONArray array = json.optJSONArray("contexts");
            contexts = array == null ? null : new HashSet<>();
            for (int i = 0; array != null && i < array.length(); i++) contexts.add(array.optString(i));
        }
    }

    public static class DeliveryControl {
        public final boolean persistent;
        public final FrequencyCapping frequencyCapping;

        DeliveryControl(JSONObject json) {
            persistent = json.optBoolean("persistent");
            frequencyCapping = new FrequencyCapping(json);
        }
    }

    public static class FrequencyCapping {
        public final long maxCount;
        public final long minimumDelay;
        public final boolean ignoreGlobalDelay;

        FrequencyCapping(JSONObject json) {
            maxCount = json.optLong("max_count");
            minimumDelay = json.optLong("minimum_delay");
            ignoreGlobalDelay = json.optBoolean("ignore_global_delay");
        }
    }

    @Override
    public String toString() {
        return "CampaignMeta{campaignId=" + campaignId + ", campaignName=" + campaignName + ", type=" + type
                + ", triggerEvent=" + triggerEvent + '}';
    }
}
