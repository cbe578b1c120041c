package app.inapp2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.FrameLayout;

import com.moe.pushlibrary.activities.MoEActivity;
import com.moengage.inapp.internal.InAppController;
import com.moengage.widgets.MoERatingBar;

import java.util.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import app.SdkConfig;
import app.SdkTestBase;
import app.dispatcher.storage.ComponentHolder;
import app.inapp.model.actions.*;
import app.inapp.model.enums.ActionType;
import app.inapp.model.enums.NavigationType;
import app.inapp2.model.CampaignInfo;
import app.inapp2.model.actions.*;
import app.inapp2.model.actions.TrackAction.TrackType;

public class ActionManagerTest extends SdkTestBase {
    private Activity a;
    private FrameLayout v;

    @Before
    public void setUp() {
        // The view holds a rating bar set to 4 under id 30002; the conditional and user input
        // tests depend on that rating.
        a = Robolectric.buildActivity(Activity.class).setup().get();
        v = new FrameLayout(a);
        MoERatingBar bar = new MoERatingBar(a);
        bar.setId(30002);
        bar.setRating(4);
        v.addView(bar);
        // Gives v a parent, so the dismiss test's null-parent check proves the view was removed
        // and does not pass trivially.
        new FrameLayout(a).addView(v);
    }

    private void run(Action... actions) {
        // A fresh ActionManager is made for each action, so no manager state carries over between
        // actions in one call.
        for (Action x : actions) new ActionManager().performAction(a, v, x, new CampaignInfo("c1", "Sale"));
    }

    private Intent next() {
        // Pops the oldest started intent, so each check sees the next start in order; null means
        // nothing else was started.
        return shadowOf(a).getNextStartedActivity();
    }

    private int queued() {
        return ComponentHolder.getCoreComponent(app, SdkConfig.getConfig()).getQueuedEvents().length();
    }

    private void assertEvent(int i, String name, String attributes) throws Exception {
        JSONObject e = ComponentHolder.getCoreComponent(app, SdkConfig.getConfig()).getQueuedEvents().getJSONObject(i);
        assertEquals(name, e.getString("name"));
        // Compares the attributes as serialized text, so key order counts as well as content.
        assertEquals(attributes, e.getJSONObject("attributes").toString());
    }

    private static TrackAction track(TrackType type, String name, Object value, Map<String, Object> attributes) {
        return new TrackAction(type, name, value, attributes);
    }

    private static ConditionalBranch branch(String op, int value, String event) throws Exception {
        return new ConditionalBranch(new JSONObject().put("name", "rating").put("operator", op).put("value", value),
                List.of(track(TrackType.EVENT, event, null, null)));
    }

    @Test
    public void trackDataTracksTrimmedNamesAndSkipsEmptyOnes() throws Exception {
        Map<String, Object> attrs = Map.of("amount", 120);
        run(track(TrackType.EVENT, " Purchase ", null, attrs), track(TrackType.USER_ATTRIBUTE, " plan ", "gold", null),
                track(TrackType.EVENT, " ", null, attrs), track(TrackType.USER_ATTRIBUTE, "", "x", null));
        assertEquals(2, queued());
        assertEvent(0, "Purchase", "{\"amount\":120}");
        assertEvent(1, "EVENT_ACTION_USER_ATTRIBUTE", "{\"plan\":\"gold\"}");
    }

    @Test
    public void navigateStartsActivityUrlOrLandingPageAndSkipsEmptyOrUnknownTargets() {
        Map<String, Object> kv = Map.of("id", 5);
        run(new NavigateAction(NavigationType.ACTIVITY, MoEActivity.class.getName(), kv));
        Intent i = next();
        assertEquals(MoEActivity.class.getName(), i.getComponent().getClassName());
        // The extra value 5 arrives as the string "5"; for URL targets the same map is appended as
        // the query ?id=5.
        assertEquals("5", i.getStringExtra("id"));
        run(new NavigateAction(NavigationType.EXTERNAL, "https://x.io/p", kv));
        i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://x.io/p?id=5", i.getDataString());
        run(new NavigateAction(NavigationType.RICH_LANDING, "https://x.io/p", kv));
        i = next();
        assertEquals(MoEActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("https://x.io/p?id=5", i.getStringExtra("gcm_webUrl"));
        assertTrue(i.getBooleanExtra("isEmbeddedWebView", false));
        // An empty URL and a class name that does not resolve both start nothing, so no intent is
        // left to pop.
        run(new NavigateAction(NavigationType.EXTERNAL, "", kv), new NavigateAction(NavigationType.ACTIVITY, "no.Such", kv));
        assertNull(next());
    }

    @Test
    public void dismissRemovesViewAndTellsController() {
        run(new Action(ActionType.DISMISS));
        assertNull(v.getParent());
        assertEquals(List.of("removed view of c1", "dismissed c1"), InAppController.h().calls);
    }

    @Test
    public void shareCopyCallAndSmsUseTheirValuesAndSkipEmptyOrInvalidOnes() {
        ClipboardManager clipboard = a.getSystemService(ClipboardManager.class);
        // Empty values and the non-numeric number abc start nothing and leave the clipboard empty.
        run(new ShareAction(""), new CopyAction("", null), new CallAction(""), new CallAction("abc"), new SmsAction("", "hi"));
        assertNull(next());
        assertFalse(clipboard.hasPrimaryClip());
        run(new ShareAction("hi"));
        Intent i = next();
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        assertEquals("hi", ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        run(new CopyAction("CODE10", null));
        assertEquals("CODE10", clipboard.getPrimaryClip().getItemAt(0).getText());
        run(new CallAction("+1 555-0100"));
        i = next();
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("+1 555-0100", i.getData().getSchemeSpecificPart());
        run(new SmsAction("12345", "hi"));
        i = next();
        assertEquals(Intent.ACTION_SENDTO, i.getAction());
        assertEquals("smsto:12345", i.getDataString());
        assertEquals("hi", i.getStringExtra("sms_body"));
    }

    @Test
    public void customCallbackRunsOnMainThreadAfterReturn() {
        run(new CustomAction(Map.of("k", "v")));
        // The callback is posted to the main looper and not run inline, so its log line appears
        // only after idle() drains the queue.
        assertFalse(ShadowLog.getLogs().toString().contains("onCustomAction"));
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowLog.getLogs().toString().contains("onCustomAction"));
    }

    @Test
    public void conditionalRunsEveryBranchTheRatingMatches() throws Exception {
        // With the rating at 4, gte 4 and eq 4 match and lt 3 does not, so events A and C are
        // queued in branch order and B is not.
        run(new ConditionAction(2, List.of(branch("gte", 4, "A"), branch("lt", 3, "B"), branch("eq", 4, "C"))));
        assertEquals(2, queued());
        assertEvent(0, "A", "{}");
        assertEvent(1, "C", "{}");
    }

    @Test
    public void userInputRatingFeedsNestedTrackActionsAndRunsOthers() throws Exception {
        Map<String, Object> attrs = new LinkedHashMap<>(Map.of("src", "x"));
        run(new UserInputAction(UserInputAction.UserInputType.RATING, 2, List.of(track(TrackType.EVENT, "Rated", null, attrs),
                track(TrackType.USER_ATTRIBUTE, " stars ", null, null), new SmsAction("12345", "hi"))));
        // The rating 4 is added after the given src key; the user attribute with no value takes
        // the trimmed name stars and the rating as its value.
        assertEvent(0, "Rated", "{\"src\":\"x\",\"rating\":4}");
        assertEvent(1, "EVENT_ACTION_USER_ATTRIBUTE", "{\"stars\":4}");
        // Nested actions other than tracking still run, so the SMS intent is started.
        assertEquals("smsto:12345", next().getDataString());
    }
}
