/*
 * Stand-in for the in-app module's obfuscated InAppController (outside code that can't be had):
 * the renderer. It shows nothing; it records and logs what it is handed.
 */
package com.moengage.inapp.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.dispatcher.lifecycle.ActivityTracker;
import app.dispatcher.logging.Logger;
import app.inapp2.model.CampaignInfo;
import app.inapp2.model.CampaignPayload;
import app.inapp2.model.campaign.CampaignEntry;

public class InAppController {
    private static InAppController instance;

    /** The campaigns are synced for this session: in-apps may show. */
    public volatile boolean c_3;
    /** A showInApp call waits for the sync. */
    public volatile boolean d_3;
    /** A self-handled request waits for the sync. */
    public volatile boolean e_4;
    public final Handler g = new Handler(Looper.getMainLooper());

    /** What the renderer was handed: payloads shown (c), self-handled payloads (r), other calls. */
    public final List<CampaignPayload> shown = new CopyOnWriteArrayList<>();
    public final List<CampaignPayload> selfHandled = new CopyOnWriteArrayList<>();
    public final List<String> calls = new CopyOnWriteArrayList<>();

    public static synchronized InAppController h() {
        if (instance == null) instance = new InAppController();
        return instance;
    }

    public static InAppController getInstance() {
        return h();
    }

    /** The activity in front, or null. */
    public String g() {
        return ActivityTracker.currentActivity;
    }

    /** A self-handled campaign was shown by the app. */
    public void A(Context context, String campaignId, String campaignName) {
        record("self-handled shown " + campaignId + " " + campaignName);
    }

    /** Dismisses the in-app view. */
    public void y(CampaignInfo campaignInfo, Context context, View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        record("removed view of " + campaignInfo.campaignId);
    }

    public void j(CampaignInfo campaignInfo) {
        record("dismissed " + campaignInfo.campaignId);
    }

    /** An in-app can be shown only on an activity in front. */
    public boolean e(Context context, List<CampaignEntry> campaigns) {
        return g() != null;
    }

    public void c(Context context, CampaignEntry campaign, CampaignPayload payload) {
        shown.add(payload);
        record("shown " + payload);
    }

    /** Hands a self-handled payload to the app. */
    public static void r(CampaignPayload payload) {
        h().selfHandled.add(payload);
        h().record("self-handled payload " + payload);
    }

    private void record(String call) {
        calls.add(call);
        Logger.debug("InAppController stand-in : " + call);
    }
}
