/*
 * Runs the in-app flow under Robolectric: app open syncs campaign meta and payloads from a
 * BackendServer into RepositoryHolder's repository. Show requests, self-handled logging and
 * tracked trigger events then pick campaigns and hand them to the InAppController, whose shown and
 * selfHandled lists are read back. Other tests check InAppEvaluator's rule order on hand-built
 * entries and what InAppUtils reads from the display.
 */
package app.inapp;

import static android.os.Looper.getMainLooper;
import static app.inapp2.model.evaluation.EligibilityResult.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.moe.pushlibrary.MoEHelper;
import com.moengage.inapp.internal.InAppController;

import java.util.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import app.PayloadBuilder;
import app.SdkConfig;
import app.SdkTestBase;
import app.dispatcher.MoEDispatcher;
import app.dispatcher.remoteconfig.SdkState;
import app.dispatcher.storage.ComponentHolder;
import app.inapp.data.InAppCache;
import app.inapp.data.InAppRepository;
import app.inapp.data.local.LocalRepository;
import app.inapp.data.remote.*;
import app.inapp.model.InAppCampaign;
import app.inapp2.*;
import app.inapp2.model.GlobalState;
import app.inapp2.model.campaign.*;
import app.inapp2.model.network.*;
import backend.BackendServer;

public class InAppJobsTest extends SdkTestBase {
    private InAppController c;

    @Before
    public void controller() {
        // JUnit runs the superclass @Before first, so this controller is obtained after resetSdk.
        c = InAppController.h();
    }

    private InAppRepository open(String campaigns, String payloads) throws Exception {
        // drain lets the sync that app open starts finish before the repository is returned.
        startBackend("{config: {}, meta: {campaigns: [" + campaigns + "]}, payloads: {" + payloads + "}}");
        MoEDispatcher.getInstance(app).onAppOpen();
        drain();
        return RepositoryHolder.getRepository(app, SdkConfig.getConfig());
    }

    private static CampaignRequest req(String id) {
        // Empty device info and nothing but the campaign id.
        return new CampaignRequest(new JSONObject(), id, null, null, null);
    }

    private CampaignState state(String id) {
        // Linear search by id; an unknown id gives null.
        for (CampaignEntry e : RepositoryHolder.repository.getAllCampaigns())
            if (e.campaignMeta.campaignId.equals(id)) return e.campaignState;
        return null;
    }

    @Test
    public void syncStoresCampaignsAndFetchesPayloads() throws Exception {
        // Payload answers per campaign: c1 a payload, c2 a 404, c3 a 409, c4 an empty object;
        // below, only c2 counts as a failure, and c4 comes back only when the second argument is
        // true.
        JSONObject data = new JSONObject("{config: {}, meta: {sync_interval: 900, global_delay: 30, campaigns: [{campaign_id: c1,"
                + " trigger_event: buy}, {campaign_id: c2}]}, payloads: {c1: {primary_widget_id: 1}, c2: 404, c3: 409, c4: {}}}");
        backend = new BackendServer(data);
        SdkConfig.getConfig().baseUrl = backend.url();
        MoEDispatcher.getInstance(app).onAppOpen();
        drain();
        var repo = RepositoryHolder.repository;
        var p = app.getSharedPreferences("sdk_inapp", 0);
        assertEquals(2, repo.getCache().getCampaigns().size());
        // Only c1 has a trigger event.
        assertEquals(Collections.singleton("buy"), repo.getCache().getTriggerEvents());
        assertEquals(900, p.getLong("sync_interval", 0));
        assertEquals(30, repo.getGlobalState().globalDelay);
        long syncTime = p.getLong("last_sync_time", 0);
        assertTrue(syncTime > 0);

        // A meta answer of 500 makes the fetch return false and keeps the campaigns and
        // last_sync_time.
        data.put("meta", 500);
        assertFalse(repo.fetchCampaignMeta());
        assertEquals(2, repo.getAllCampaigns().size());
        assertEquals(syncTime, p.getLong("last_sync_time", 0));

        data.put("meta", new JSONObject("{sync_interval: 0, global_delay: 0, campaigns: [{campaign_id: c3}]}"));
        assertTrue(repo.fetchCampaignMeta());
        // sync_interval 0 leaves the stored 900, while global_delay 0 does replace 30.
        assertEquals(900, p.getLong("sync_interval", 0));
        assertEquals(0, repo.getGlobalState().globalDelay);
        assertEquals("c3", repo.getAllCampaigns().get(0).campaignMeta.campaignId);

        assertEquals("c1", repo.fetchCampaignPayload(req("c1"), false).campaignId);
        assertNull(repo.fetchCampaignPayload(req("c3"), false));
        assertTrue(StatsTracker.getInstance().failures.isEmpty());
        assertNull(repo.fetchCampaignPayload(req("c2"), false));
        assertEquals(1, StatsTracker.getInstance().failures.size());
        assertNull(repo.fetchCampaignPayload(req("c4"), false));
        assertEquals("c4", repo.fetchCampaignPayload(req("c4"), true).campaignId);
        // Both the self-handled and the test-campaign fetches serve c1's payload.
        assertEquals(1, repo.fetchSelfHandledPayload(req("c1")).primaryWidgetId);
        assertEquals(1, repo.fetchTestCampaignPayload("c1").getPayload().primaryWidgetId);
    }

    @Test
    public void requestsBeforeSyncWaitThenShowFirstEligible() throws Exception {
        app.getSharedPreferences("sdk_core", 0).edit().putLong("last_sync_time", 1).commit();
        InAppHelper.getInstance().showInApp(app);
        InAppHelper.getInstance().getSelfHandledInApp(app);
        assertTrue(c.d_3 && c.e_4);

        // The general request skips t1 for its trigger event and s1 for its type, and g0's
        // screen_name X fails, so g1 is shown; s1 is the self-handled one.
        var repo = open("{campaign_id: g0, screen_name: X}, {campaign_id: t1, trigger_event: buy}, {campaign_id: g1, max_count: 2},"
                + " {campaign_id: s1, type: SELF_HANDLED}", "g1: {primary_widget_id: 1}, s1: {type: SELF_HANDLED}");
        // Runs what is pending on the main looper before the controller's lists are read.
        shadowOf(getMainLooper()).idle();
        assertEquals("g1", c.shown.get(0).campaignId);
        assertEquals(1, c.shown.size());
        assertEquals("s1", c.selfHandled.get(0).campaignId);
        assertEquals(1, state("g1").showCount);
        assertTrue(state("g1").lastShowTime > 0);
        // The show time is stored both on g1 and as the global last show time.
        assertEquals(state("g1").lastShowTime, repo.getGlobalState().lastShowTime);
        // the next requests see the stored count: g1 goes up to its max_count and no further
        InAppHelper.getInstance().showInApp(app);
        drain();
        InAppHelper.getInstance().showInApp(app);
        drain();
        // One earlier show plus one here reaches g1's max_count of 2, so the last request shows
        // nothing.
        assertEquals(2, c.shown.size());
    }

    @Test
    public void selfHandledStatisticsRecordStateAndTrackEvents() throws Exception {
        var repo = open("{campaign_id: s1, type: SELF_HANDLED}", "");
        InAppHelper h = InAppHelper.getInstance();
        // noId has a blank id and noData a null fourth argument; the queued events below show that
        // neither logs anything.
        InAppCampaign s1 = new InAppCampaign("s1", "Hi", null, "{}", null);
        InAppCampaign noId = new InAppCampaign(" ", "Hi", null, "{}", null);
        InAppCampaign noData = new InAppCampaign("s1", "Hi", null, null, null);
        h.logSelfHandledShown(app, s1);
        drain();
        assertEquals(1, state("s1").showCount);
        assertTrue(state("s1").lastShowTime > 0);
        h.logSelfHandledPrimaryClick(app, s1);
        drain();
        // Once primary-clicked, s1 counts as clicked and is not persistent, which the evaluator
        // test shows fails as PERSISTENT, so nothing is eligible.
        assertNull(new InAppEvaluator().findFirstEligibleCampaign(repo.getAllCampaigns(), repo.getGlobalState(), null));
        h.logSelfHandledClick(app, s1, 0);
        h.logSelfHandledClick(app, s1, 3);
        h.logSelfHandledDismissed(app, s1);
        h.logSelfHandledShown(app, noId);
        h.logSelfHandledPrimaryClick(app, noId);
        h.logSelfHandledClick(app, noId, 1);
        h.logSelfHandledDismissed(app, noId);
        h.logSelfHandledClick(app, noData, 1);
        h.logSelfHandledDismissed(app, noData);
        drain();

        var q = ComponentHolder.getCoreComponent(app, SdkConfig.getConfig()).getQueuedEvents();
        String names = "";
        for (int i = 0; i < q.length(); i++) names += q.getJSONObject(i).getString("name") + " ";
        assertEquals("MOE_IN_APP_SHOWN MOE_IN_APP_PRIMARY_CLICKED MOE_IN_APP_CLICKED MOE_IN_APP_CLICKED MOE_IN_APP_DISMISSED ", names);
        JSONObject click = q.getJSONObject(2).getJSONObject("attributes");
        // The click with widget 0 carries no widget_id; the one with widget 3 carries 3.
        assertEquals("s1Hifalse", click.get("campaign_id") + click.getString("campaign_name") + click.has("widget_id"));
        assertEquals(3, q.getJSONObject(3).getJSONObject("attributes").getInt("widget_id"));
    }

    @Test
    public void triggerEventShowsCampaignWhoseFilterPasses() throws Exception {
        // t1 fires on buy when amount exceeds 100 and may show once; t2 is self-handled, fires on
        // like and has an empty filter.
        startBackend("{config: {}, meta: {campaigns: [{campaign_id: t1, max_count: 1, trigger_event: buy, filter: {filters: [{name: amount,"
                + " operator: gt, value: 100}]}}, {campaign_id: t2, type: SELF_HANDLED, trigger_event: like, filter: ''}]},"
                + " payloads: {t1: {primary_widget_id: 1}, t2: {type: SELF_HANDLED, primary_widget_id: 1}}}");
        List<CampaignRequest> requests = new ArrayList<>();
        RemoteRepository remote = new RemoteRepository();
        // A hand-built repository whose remote source records each campaign payload request, event
        // context included, before forwarding it; self-handled and test requests answer null.
        RepositoryHolder.repository = new InAppRepository(new LocalRepository(app, SdkConfig.getConfig()), new RemoteDataSource() {
            public MetaResponse requestCampaignMeta(MetaRequest r) { return remote.requestCampaignMeta(r); }
            public PayloadResponse requestCampaignPayload(CampaignRequest r) {
                requests.add(r);
                return remote.requestCampaignPayload(r);
            }
            public PayloadResponse requestSelfHandledPayload(CampaignRequest r) { return null; }
            public PayloadResponse requestTestPayload(CampaignRequest r) { return null; }
        }, new InAppCache());
        MoEDispatcher.getInstance(app).onAppOpen();
        drain();
        Robolectric.buildActivity(Activity.class).setup();
        MoEHelper m = MoEHelper.getInstance(app);
        m.trackEvent("view", new PayloadBuilder().addAttribute("amount", 500));
        m.trackEvent("buy", new PayloadBuilder().addAttribute("amount", 50));
        drain();
        // view is no trigger event and the buy of 50 fails amount > 100.
        assertTrue(c.shown.isEmpty());
        m.trackEvent("buy", new PayloadBuilder().addAttribute("amount", 120));
        m.trackEvent("buy", new PayloadBuilder().addAttribute("amount", 120));
        m.trackEvent("like", new PayloadBuilder());
        drain();
        shadowOf(getMainLooper()).idle();
        assertEquals("t1", c.shown.get(0).campaignId);
        assertEquals(1, c.shown.size()); // the first show counts, so max_count 1 holds
        assertEquals("t2", c.selfHandled.get(0).campaignId);
        assertEquals("buy", requests.get(0).getEventContext().name);
        // The first recorded request is the buy of 120, so the buy of 50, whose filter failed,
        // made no request.
        assertEquals(120, requests.get(0).getEventContext().attributes.getInt("amount"));
        // with the in-app module off, a trigger event picks no campaign
        SdkState.state.isInAppEnabled = false;
        // Cleared so that only output from the next event is searched.
        ShadowLog.clear();
        m.trackEvent("like", new PayloadBuilder());
        drain();
        assertFalse(ShadowLog.getLogs().toString().contains("Suitable Campaign"));
    }

    private static CampaignEntry entry(String meta, long count, long lastShow, boolean clicked) throws Exception {
        return new CampaignEntry(new CampaignMeta(new JSONObject("{" + meta + "}")), new CampaignState(count, lastShow, clicked));
    }

    @Test
    public void evaluatorReturnsFirstFailedRuleInOrder() throws Exception {
        InAppEvaluator ev = new InAppEvaluator();
        // The cases below read these as global delay 60, last show 1000 and now 1050: 1000 + 60 =
        // 1060 is after 1050 and fails, while delay 50 ends at 1050 and passes.
        GlobalState gs = new GlobalState(60, 1000, 1050);
        List<String> cart = Arrays.asList("cart", "x");
        SdkConfig.getConfig().inAppConfig.blockedActivities.add("B");
        String m = "ignore_global_delay: true, expiry_time: 1050";
        // Rules run in a fixed order, and a blocked screen fails even a campaign that passes every
        // later rule.
        assertEquals(BLOCKED_ON_SCREEN, ev.isCampaignEligibleForDisplay(entry(m, 0, 0, false), cart, "B", gs));
        assertEquals(GLOBAL_DELAY, ev.isCampaignEligibleForDisplay(entry("", 0, 0, false), cart, "A", gs));
        assertEquals(SUCCESS, ev.isCampaignEligibleForDisplay(entry("", 0, 0, false), cart, "A", new GlobalState(50, 1000, 1050)));
        // Expiry 1049 is before now and fails; the 1050 in m passes.
        assertEquals(EXPIRY, ev.isCampaignEligibleForDisplay(entry("ignore_global_delay: true, expiry_time: 1049", 0, 0, false), cart, "A", gs));
        assertEquals(INVALID_SCREEN, ev.isCampaignEligibleForDisplay(entry(m + ", screen_name: S", 0, 0, false), cart, "A", gs));
        m += ", screen_name: A";
        // Contexts fail when they share none with the given list, and whenever that list is null.
        assertEquals(INVALID_CONTEXT, ev.isCampaignEligibleForDisplay(entry(m + ", contexts: [home]", 0, 0, false), cart, "A", gs));
        assertEquals(INVALID_CONTEXT, ev.isCampaignEligibleForDisplay(entry(m + ", contexts: [cart]", 0, 0, false), null, "A", gs));
        m += ", contexts: [home, cart]";
        // Clicked and not persistent fails here.
        assertEquals(PERSISTENT, ev.isCampaignEligibleForDisplay(entry(m, 0, 0, true), cart, "A", gs));
        m += ", persistent: true, max_count: 3, minimum_delay: 100";
        assertEquals(MAX_COUNT, ev.isCampaignEligibleForDisplay(entry(m, 3, 0, true), cart, "A", gs));
        // minimum_delay 100 after a show at 1000 ends at 1100, past now, and fails; after 950 it
        // ends at 1050 and passes.
        assertEquals(CAMPAIGN_DELAY, ev.isCampaignEligibleForDisplay(entry(m, 2, 1000, true), cart, "A", gs));
        assertEquals(SUCCESS, ev.isCampaignEligibleForDisplay(entry(m, 2, 950, true), cart, "A", gs));

        CampaignEntry first = entry("campaign_id: a", 0, 0, false);
        List<CampaignEntry> list = Arrays.asList(entry("campaign_id: x, screen_name: S", 0, 0, false), first, entry("campaign_id: b", 0, 0, false));
        // x fails on its screen, so a, the first to pass, is returned as the same object.
        assertSame(first, ev.findFirstEligibleCampaign(list, new GlobalState(0, 0, 1050), null));
    }

    @Test
    public void utilitiesReadDisplayAndShareRepository() {
        // The values match Robolectric's default device configuration.
        assertEquals(320, InAppUtils.getScreenSize(app).width);
        assertEquals(470, InAppUtils.getScreenSize(app).height);
        assertEquals(24, InAppUtils.getStatusBarHeight(app));
        assertFalse(InAppUtils.hasGifSupport());
        InAppUtils.logCurrentInAppState(app);
        // The first logCurrentInAppState call filled RepositoryHolder.repository, and the second
        // keeps that object.
        Object repo = RepositoryHolder.repository;
        InAppUtils.logCurrentInAppState(app);
        assertSame(repo, RepositoryHolder.repository);
        assertNotNull(repo);
    }
}
