/*
 * Decides which delivered in-app campaign may be shown now. findFirstEligibleCampaign scans the
 * list in order and asks isCampaignEligibleForDisplay about each campaign, stopping at the first
 * SUCCESS, so list order acts as priority. The per-campaign check runs a fixed chain of tests
 * against the SDK config, the GlobalState timing values, the campaign's meta and its state, and
 * returns the reason of the first test that fails. A CampaignTracker instance must exist
 * throughout the scan, or it throws NullPointerException.
 */
package app.inapp2;

import com.moengage.inapp.internal.InAppController;

import java.util.List;
import java.util.Set;

import app.SdkConfig;
import app.dispatcher.logging.Logger;
import app.dispatcher.utils.ViewUtils;
import app.inapp2.model.GlobalState;
import app.inapp2.model.evaluation.EligibilityResult;
import app.inapp2.model.campaign.CampaignEntry;
import app.inapp2.model.campaign.CampaignMeta;
import app.inapp2.model.campaign.CampaignState;

/** Evaluates whether campaigns can be shown. */
public class InAppEvaluator {

    private static final String TAG = "InApp_5.1.00_InAppEvaluator";

    /**
     * Evaluate list and return first successful evaluation campaign.
     *
     * @param campaigns list which needs to be evaluated.
     */
    public CampaignEntry findFirstEligibleCampaign(
            List<CampaignEntry> campaigns, GlobalState globalState, List<String> contextList) {

        // Fails fast when no campaign tracker is available.
        if (CampaignTracker.getInstance() == null) {
            throw new NullPointerException();
        }

        CampaignEntry eligibleCampaign = null;

        // i is declared outside the loop so that after a break it still holds the index of the
        // eligible campaign. An empty list, or one where nothing passes, returns null.
        int i = 0;
        for (; i < campaigns.size(); i++) {
            CampaignEntry campaign = campaigns.get(i);

            // The screen name checked against blocked and required screens comes from
            // InAppController.h().g() and is read again for each campaign.
            EligibilityResult eligibilityResult =
                    isCampaignEligibleForDisplay(
                            campaign,
                            contextList,
                            InAppController.h().g(),
                            globalState);

            if (eligibilityResult == EligibilityResult.SUCCESS) {
                eligibleCampaign = campaign;
                break;
            }

            // The tracker instance is checked again after each failed campaign.
            if (CampaignTracker.getInstance() == null) {
                throw new NullPointerException();
            }
        }

        if (eligibleCampaign == null) {
            return null;
        }

        // campaigns after the eligible one
        int index = i + 1;
        // refreshState runs once, only when a campaign was found and before the remaining
        // campaigns are walked. Each of those has its id read and again needs a tracker instance.
        ViewUtils.refreshState();

        for (; index < campaigns.size(); index++) {
            CampaignEntry campaign = campaigns.get(index);
            CampaignTracker tracker = CampaignTracker.getInstance();
            String campaignId = campaign.campaignMeta.campaignId;
            if (tracker == null) {
                throw new NullPointerException();
            }
        }

        return eligibleCampaign;
    }

    /**
     * Evaluate delivered campaign and return the result of the display checks.
     *
     * @param campaignEntry Campaign to be evaluated.
     */
    public EligibilityResult isCampaignEligibleForDisplay(
            CampaignEntry campaignEntry,
            List<String> contextList,
            String currentActivity,
            GlobalState globalState) {
        // Each check returns its own EligibilityResult and the first failure wins, so a campaign
        // that is both blocked on this screen and expired reports BLOCKED_ON_SCREEN. SUCCESS is
        // returned only after all eight checks pass.
        CampaignMeta campaignMeta = campaignEntry.campaignMeta;
        CampaignState campaignState = campaignEntry.campaignState;

        Logger.verbose(TAG
                + " isCampaignEligibleForDisplay() : Evaluating campaign: "
                + campaignMeta.campaignId
                + "\n Campaign meta: "
                + campaignMeta
                + "\n Campaign state: "
                + campaignState);

        boolean canShow = true;
        // A null blocked set blocks nothing; otherwise the current screen name must not be in it.
        Set<String> blockedActivities = SdkConfig.getConfig().inAppConfig.blockedActivities;
        if (blockedActivities != null && blockedActivities.contains(currentActivity)) {
            canShow = false;
            Logger.info(TAG
                    + " canShowInAppOnActivity() : reason: in-app blocked on screen. Screen Name: "
                    + currentActivity);
        }

        if (!canShow) {
            Logger.info(
                    TAG
                            + " isCampaignEligibleForDisplay() : Cannot show campaign: "
                            + campaignMeta.campaignId
                            + "reason: in-app blocked on screen.");
            return EligibilityResult.BLOCKED_ON_SCREEN;
        }

        Logger.verbose(
                TAG
                        + " isCampaignEligibleForDisplay() : InApp Blocked on screen check passed.");

        // The global delay check fails while lastShowTime plus globalDelay is still greater than
        // currentTime. For example, last show 1000 and delay 300 block at time 1200 but pass at
        // 1300, because the test is strictly greater. Campaigns whose frequency capping sets
        // ignoreGlobalDelay skip this check.
        if (globalState.lastShowTime + globalState.globalDelay
                > globalState.currentTime
                && !campaignMeta.deliveryControl.frequencyCapping.ignoreGlobalDelay) {

            Logger.info(
                    TAG
                            + " isCampaignEligibleForDisplay() : Cannot show campaign: "
                            + campaignMeta.campaignId
                            + "reason: global delay failure");
            return EligibilityResult.GLOBAL_DELAY;
        }

        Logger.verbose(
                TAG
                        + " isCampaignEligibleForDisplay() : Global minimum delay check passed.");

        // A campaign expiring exactly at currentTime still passes; only an expiry strictly earlier
        // fails.
        if (campaignMeta.expiryTime < globalState.currentTime) {
            Logger.info(
                    TAG
                            + " isCampaignEligibleForDisplay() : Cannot show campaign: "
                            + campaignMeta.campaignId
                            + "reason: campaign expired");
            return EligibilityResult.EXPIRY;
        }

        Logger.verbose(
                TAG + " isCampaignEligibleForDisplay() : Campaign expiry check passed.");

        // A null screenName lets the campaign show on any screen. Otherwise the name must equal
        // the current screen exactly, so a null current screen fails.
        if (campaignMeta.displayControl.rules.screenName != null
                && !campaignMeta.displayControl.rules.screenName.equals(currentActivity)) {
            Logger.info(
                    TAG
                            + " isCampaignEligibleForDisplay() : Cannot show campaign: "
                            + campaignMeta.campaignId
                            + "reason: cannot show in-app on this screen");
            return EligibilityResult.INVALID_SCREEN;
        }

        Logger.verbose(
                TAG
                        + " isCampaignEligibleForDisplay(): Show only in screen check has passed ");

        // Context rules apply only when the campaign lists at least one context. Then a null
        // context list fails at once, without the log line below; otherwise any single shared
        // context is enough, so rules {cart, home} pass with the current list [home].
        if (campaignMeta.displayControl.rules.contexts != null
                && !campaignMeta.displayControl.rules.contexts.isEmpty()) {
            if (contextList == null) {
                return EligibilityResult.INVALID_CONTEXT;
            }

            boolean showOnContextList = false;
            Set<String> showOnContextSet = campaignMeta.displayControl.rules.contexts;
            // The loop keeps going after a match, and the flag only ever changes to true.
            for (String context : contextList) {
                if (showOnContextSet.contains(context)) {
                    showOnContextList = true;
                }
            }

            if (!showOnContextList) {
                Logger.info(
                        TAG
                                + " isCampaignEligibleForDisplay() : Cannot show campaign: "
                                + campaignMeta.campaignId
                                + "reason: current contextList not as");
                return EligibilityResult.INVALID_CONTEXT;
            }
        }

        Logger.verbose(
                TAG + " isCampaignEligibleForDisplay(): Context check has passed.");

        // Once it has been clicked, a campaign that is not persistent fails this check every time.
        if (!campaignMeta.deliveryControl.persistent && campaignState.isClicked) {
            Logger.info(
                    TAG
                            + " isCampaignEligibleForDisplay() : Cannot show campaign: "
                            + campaignMeta.campaignId
                            + "reason: already clicked and campaign is not persistent");
            return EligibilityResult.PERSISTENT;
        }

        Logger.verbose(
                TAG
                        + " isCampaignEligibleForDisplay(): Persistent check passed.");

        // A maxCount of zero or less means no cap; with maxCount 3, a campaign already shown 3
        // times fails.
        long maxCount = campaignMeta.deliveryControl.frequencyCapping.maxCount;
        if (maxCount > 0 && campaignState.showCount >= maxCount) {
            Logger.info(
                    TAG
                            + " isCampaignEligibleForDisplay() : Cannot show campaign: "
                            + campaignMeta.campaignId
                            + "reason: already shown max times");
            return EligibilityResult.MAX_COUNT;
        }

        Logger.verbose(
                TAG
                        + " isCampaignEligibleForDisplay(): Max count check passed.");

        // Per-campaign spacing uses the same strict comparison as the global delay: last shown at
        // 500 with minimumDelay 100 fails at 550 and passes at 600. Unlike the global delay, no
        // flag skips this check.
        if (campaignState.lastShowTime + campaignMeta.deliveryControl.frequencyCapping.minimumDelay
                > globalState.currentTime) {
            Logger.info(
                    TAG
                            + " isCampaignEligibleForDisplay() : Cannot show campaign: "
                            + campaignMeta.campaignId
                            + "reason: minimum delay between same campaign");
            return EligibilityResult.CAMPAIGN_DELAY;
        }
        Logger.verbose(
                TAG
                        + " isCampaignEligibleForDisplay(): Minimum delay between same campaign check "
                        + "passed.");
        return EligibilityResult.SUCCESS;
    }
}
