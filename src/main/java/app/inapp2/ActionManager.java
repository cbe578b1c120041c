/*
 * Carries out the actions attached to an in-app campaign's widgets. performAction switches on the
 * action type and hands off to one handler per type. Each handler first checks the action's
 * concrete class and its required fields, and logs and returns if they fail; otherwise it starts
 * an intent, copies text, tracks data or posts a task. Conditional and user-input actions read a
 * rating widget from the shown view and send their nested actions back through performAction, so
 * handling can recurse. performAction catches and logs any Exception from the handlers, so a
 * failing action does not propagate to its caller.
 */
package app.inapp2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.activities.MoEActivity;
import com.moengage.inapp.internal.InAppController;
import com.moengage.widgets.MoERatingBar;

import java.util.Map;

import app.conditions.ConditionEvaluator;
import app.PayloadBuilder;
import app.core.dispatcher.actions.BaseActionManager;
import app.dispatcher.logging.Logger;
import app.dispatcher.utils.ViewUtils;
import app.inapp.InAppHelper;
import app.inapp.listeners.InAppListener;
import app.inapp.model.InAppCampaign;
import app.inapp.model.actions.Action;
import app.inapp.model.actions.CustomAction;
import app.inapp.model.actions.NavigateAction;
import app.inapp.model.enums.ActionType;
import app.inapp.model.enums.NavigationType;
import app.inapp2.model.CampaignInfo;
import app.inapp2.model.actions.CallAction;
import app.inapp2.model.actions.ConditionAction;
import app.inapp2.model.actions.ConditionalBranch;
import app.inapp2.model.actions.CopyAction;
import app.inapp2.model.actions.ShareAction;
import app.inapp2.model.actions.SmsAction;
import app.inapp2.model.actions.TrackAction;
import app.inapp2.model.actions.UserInputAction;

import org.json.JSONArray;
import org.json.JSONObject;

/** Class responsible to perform {@link Action}. */
public class ActionManager extends BaseActionManager {

  /**
   * Prefix of each log line written by this class.
   */
  private static final String TAG = "InApp_5.1.00_ActionManager";

  /**
   * Dispatches one action to its handler. The track, share, copy, call and sms handlers get only
   * the campaign id, while navigate, custom, conditional and user-input get the whole
   * CampaignInfo. Exceptions thrown by any handler, including ClassNotFoundException from
   * navigateAction, are logged here and swallowed, so the caller sees a normal return.
   */
  public void performAction(
    Activity activity, View notificationWrapper, Action action, CampaignInfo campaignInfo) {
    try {
      switch (action.actionType) {

        case TRACK_DATA:
          {
            trackAction(activity, action, campaignInfo.campaignId);
            break;
          }

        case NAVIGATE:
          {
            navigateAction(activity, action, campaignInfo);
            break;
          }

        case DISMISS:
          {
            // Dismissal is handled inline by two calls on InAppController.h() in this order: the
            // first receives the campaign, the application context and the wrapper view, and the
            // second receives only the campaign.
            Logger.verbose(TAG + " dismissAction() : Will try to dismiss in-app");
            InAppController.h().y(
              campaignInfo, activity.getApplicationContext(), notificationWrapper);
            InAppController.h().j(campaignInfo);
            break;
          }

        case SHARE:
          {
            shareAction(activity, action, campaignInfo.campaignId);
            break;
          }

        case COPY:
          {
            copyAction(activity, action, campaignInfo.campaignId);
            break;
          }

        case CALL:
          {
            callAction(activity, action, campaignInfo.campaignId);
            break;
          }

        case SMS:
          {
            smsAction(activity, action, campaignInfo.campaignId);
            break;
          }

        case CUSTOM:
          {
            customAction(action, campaignInfo);
            break;
          }

        case CONDITIONAL:
          {
            conditionAction(activity, notificationWrapper, action, campaignInfo);
            break;
          }

        case USER_INPUT:
          {
            userInputAction(activity, notificationWrapper, action, campaignInfo);
            break;
          }

        // Any other action type is only logged, and nothing is performed.
        default:
          {
            Logger.verbose(TAG + " onActionPerformed() : Not a valid action.");
          }
      }
    } catch (Exception e) {
      Logger.error(TAG + " onActionPerformed() : ", e);
    }
  }

  /**
   * Parses navigationUrl and appends each key-value pair as a query parameter, turning values into
   * text with String.valueOf. For example, the pairs {id: 7, ref: null} add id=7&ref=null. With no
   * pairs map the parsed URI is returned unchanged.
   */
  public final Uri buildActionUri(NavigateAction navigateAction) {
    Uri uri = Uri.parse(navigateAction.navigationUrl);

    if (navigateAction.keyValuePairs == null) {
      return uri;
    }

    Uri.Builder builder = uri.buildUpon();
    for (Map.Entry<String, Object> each : navigateAction.keyValuePairs.entrySet()) {
      builder.appendQueryParameter(each.getKey(), String.valueOf(each.getValue()));
    }

    return builder.build();
  }

  /**
   * Starts a call intent only for a CallAction whose phone number is non-empty and passes the
   * inherited isPhoneNumberValid check; otherwise it logs and returns with no other effect.
   */
  public final void callAction(Context context, Action action, String campaignId) {
    Logger.verbose(TAG + " callAction() : will try to trigger call intent");

    if (!(action instanceof CallAction)) {
      Logger.verbose(TAG + " callAction() : Not a valid call action. Campaign-id: " + campaignId);
      return;
    }

    CallAction callAction = (CallAction) action;

    Logger.verbose(TAG + " callAction() : Call Action: " + callAction);

    if (ViewUtils.isEmptyString(callAction.phoneNumber) || !isPhoneNumberValid(callAction.phoneNumber)) {
      Logger.verbose(
        TAG + " callAction() : Phone number is empty, aborting action. Campaign-id: " + campaignId);
      return;
    }

    triggerCallIntent(context, callAction.phoneNumber);
  }

  /**
   * Copies textToCopy to the clipboard through ViewUtils and passes message along with it. Only
   * the text must be non-empty, so an empty message is still accepted.
   */
  public final void copyAction(Context context, Action action, String campaignId) {
    Logger.verbose(TAG + " copyAction() : will try to copy text on clipboard");

    if (!(action instanceof CopyAction)) {
      Logger.verbose(TAG + " copyAction() : Not a valid copy action. Campaign-id: " + campaignId);
      return;
    }

    CopyAction copyAction = (CopyAction) action;
    Logger.verbose(TAG + " copyAction() : Copy Action: " + copyAction);

    if (ViewUtils.isEmptyString(copyAction.textToCopy)) {
      Logger.verbose(
        TAG + " copyAction() : Text to copy is empty, aborting action. Campaign id: " + campaignId);
      return;
    }

    ViewUtils.copyToClipboard(context, copyAction.textToCopy, copyAction.message);
  }

  /**
   * Posts a task to InAppController.h().g that wraps the campaign id, name and custom action in an
   * InAppCampaign and logs it under the listener's tag. The listener is read from InAppHelper at
   * call time, not when the task runs.
   */
  public final void customAction(Action action, final CampaignInfo campaignInfo) {
    Logger.verbose(TAG + " customAction() : will try to trigger a custom action callback");

    if (!(action instanceof CustomAction)) {
      Logger.verbose(
        TAG + " customAction() : Not a valid custom action. Camapaign-id: " + campaignInfo.campaignId);
      return;
    }

    final CustomAction customAction = (CustomAction) action;
    final InAppListener listener = InAppHelper.getInstance().inAppStore;
    InAppController.h().g.post(new Runnable() {
      @Override public void run() {
        InAppCampaign campaign =
          new InAppCampaign(
            campaignInfo.campaignId, campaignInfo.campaignName, customAction, null, null);
        Logger.verbose(
          listener.tag + " onCustomAction() : InApp Click custom action triggered. Campaign: "
            + campaign);
      }
    });
  }

  /**
   * Builds and starts one intent chosen by navigationType. It needs an Activity because two of the
   * intents name a class to launch with it as context. A type that no case matches leaves the
   * intent null, so nothing is started, and a class name that cannot be loaded throws
   * ClassNotFoundException up to performAction.
   */
  @SuppressWarnings("ConstantConditions") public final void navigateAction(
    Activity activity, Action action, CampaignInfo campaignInfo) throws ClassNotFoundException {
    Logger.verbose(TAG + " navigateAction() : Will try to navigate user");

    if (!(action instanceof NavigateAction)) {
      Logger.verbose(
        TAG + " navigateAction() : Not a valid navigation action. Campaign-id: "
          + campaignInfo.campaignId);
      return;
    }

    NavigateAction navigateAction = (NavigateAction) action;

    Logger.verbose(TAG + " navigateAction() : Navigation Action: " + navigateAction.toString());

    if (ViewUtils.isEmptyString(navigateAction.navigationUrl)) {
      Logger.verbose(TAG
        + " navigateAction() : Navigation url empty, aborting action. Campaign id: "
        + campaignInfo.campaignId);
      return;
    }

    Intent intent = null;

    InAppListener listener = InAppHelper.getInstance().inAppStore;

    // Rich landing skips this block. Every other navigation type first wraps the action in an
    // InAppCampaign and logs it.
    if (navigateAction.navigationType != NavigationType.RICH_LANDING) {
      InAppCampaign campaign =
        new InAppCampaign(
          campaignInfo.campaignId, campaignInfo.campaignName, null, null, navigateAction);
      // Navigation is aborted when no listener is registered.
      if (listener == null) {
        throw new NullPointerException();
      }
      Logger.verbose(" onNavigation() : InApp Click navigation callback triggered. Campaign: " + campaign);
    }

    switch (navigateAction.navigationType) {
      case ACTIVITY: {

        // For ACTIVITY, the navigation URL holds a fully qualified class name, which Class.forName
        // resolves.
        Class activityClass = Class.forName(navigateAction.navigationUrl);
        intent = new Intent(activity, activityClass);
        Bundle bundle = new Bundle();
        Map<String, Object> params = navigateAction.keyValuePairs;
        if (params != null) {
          for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Each value is stored as a String, so the number 3 arrives in the target as "3" and a
            // null value as "null".
            bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
          }

          // Extras are attached only when at least one pair was copied, so an empty map adds no
          // bundle.
          if (!bundle.isEmpty()) {
            intent.putExtras(bundle);
          }
        }
        break;
      }

      case EXTERNAL:
        {
          Uri uri = buildActionUri(navigateAction);
          intent = new Intent(Intent.ACTION_VIEW, uri);
          break;
        }

      case RICH_LANDING:
        {
          // Rich landing opens MoEActivity with the built URI, query pairs included, under
          // gcm_webUrl, and with isEmbeddedWebView set to true.
          intent = new Intent(activity, MoEActivity.class);
          intent.putExtra("gcm_webUrl", buildActionUri(navigateAction).toString());
          intent.putExtra("isEmbeddedWebView", true);
          break;
        }

      default:
        break;
    }

    if (intent != null) {
      activity.startActivity(intent);
    }
  }

  /**
   * Starts a share intent with the text of a ShareAction; an empty text ends the action with only
   * a log line.
   */
  public final void shareAction(Context context, Action action, String campaignId) {
    Logger.verbose(TAG + " shareAction() : will try to share text");

    if (!(action instanceof ShareAction)) {
      Logger.verbose(TAG + " shareAction() : Not a valid share action. Campaign-id: " + campaignId);
      return;
    }

    ShareAction shareAction = (ShareAction) action;

    Logger.verbose(TAG + " shareAction() : Share Action: " + shareAction);

    if (ViewUtils.isEmptyString(shareAction.shareText)) {
      Logger.verbose(
        TAG + " shareAction() : Text to share is empty, aborting action. Campaign id: "
          + campaignId);
      return;
    }

    triggerShareIntent(context, shareAction.shareText);
  }

  /**
   * Both the number and the body must be non-empty. The number goes into an smsto: URI for
   * ACTION_SENDTO and the body into the sms_body extra, so number 555 gives the URI smsto:555.
   */
  public final void smsAction(Context context, Action action, String campaignId) {
    Logger.verbose(TAG + " smsAction() : will try to trigger sms intent");

    if (!(action instanceof SmsAction)) {
      Logger.verbose(TAG + " smsAction() : Not a valid sms action returning. Campaign-id: " + campaignId);
      return;
    }

    SmsAction smsAction = (SmsAction) action;

    Logger.verbose(TAG + " smsAction() : Sms Action: " + smsAction);
    if (ViewUtils.isEmptyString(smsAction.phoneNumber) || ViewUtils.isEmptyString(smsAction.message)) {
      Logger.verbose(TAG + " smsAction() : Either number or body is null Campaign id: " + campaignId);
      return;
    }

    Uri smsUri = Uri.parse("smsto:" + smsAction.phoneNumber);
    Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
    intent.putExtra("sms_body", smsAction.message);
    context.startActivity(intent);
  }

  /**
   * Routes a TrackAction by trackType to event tracking or to a user-attribute write. Track types
   * other than these two fall through the switch and do nothing.
   */
  public final void trackAction(Context context, Action action, String campaignId) {
    Logger.verbose(TAG + " trackAction() : Will try to track data.");
    if (!(action instanceof TrackAction)) {
      Logger.verbose(TAG + " trackAction() : Not a valid track action. Campaign-id: " + campaignId);
      return;
    }

    TrackAction trackAction = (TrackAction) action;

    switch (trackAction.trackType) {
      case EVENT:
        {
          trackEvent(context, trackAction, campaignId);
          break;
        }

      case USER_ATTRIBUTE:
        {
          Logger.verbose(TAG + " trackUserAttribute() : Will try to track user attribute");

          // The name is trimmed before both the emptiness check and the write, so a name of only
          // spaces is rejected and " city " is used as "city".
          if (ViewUtils.isEmptyString(trackAction.name.trim())) {
            Logger.verbose(TAG
              + " trackUserAttribute() : Cannot track user attribute with empty name. Campaign id: "
              + campaignId);
            return;
          }

          MoEHelper.b(context).i(trackAction.name.trim(), trackAction.value);

          break;
        }
    }
  }

  /**
   * Copies each attribute into a PayloadBuilder and tracks the trimmed name with it. A null
   * attributes map gives an empty builder, while a blank name stops before any builder is made.
   */
  public final void trackEvent(Context context, TrackAction trackAction, String campaignId) {
    Logger.verbose(TAG + " trackEvent() : Will try to track event");

    if (ViewUtils.isEmptyString(trackAction.name.trim())) {
      Logger.verbose(
        TAG + " trackEvent() : Event name is empty cannot track event. Campaign id: " + campaignId);
      return;
    }

    PayloadBuilder builder = new PayloadBuilder();
    Map<String, Object> attributes = trackAction.attributes;
    if (attributes != null) {
      for (Map.Entry<String, Object> entry : attributes.entrySet()) {
        builder.putAttribute(entry.getKey(), entry.getValue());
      }
    }
    MoEHelper.b(context).k(trackAction.name.trim(), builder);
  }

  /**
   * Reads the rating from the rating widget in the shown view and runs the actions of every branch
   * whose condition matches it. Branches are checked in order, and more than one can fire, because
   * a match does not stop the loop.
   */
  public final void conditionAction(
    Activity activity,
    View notificationWrapper,
    Action action,
    CampaignInfo campaignInfo) {

    try {
      Logger.verbose(TAG + " conditionAction() : Will try to perform actionType based on condition.");

      if (!(action instanceof ConditionAction)) {
        Logger.verbose(TAG
          + " conditionAction() : Not a valid Condition actionType. Will return. Campaign-id: "
          + campaignInfo.campaignId);
        return;
      }

      ConditionAction conditionAction = (ConditionAction) action;

      Logger.verbose(TAG + " conditionAction() : Condition Action: " + conditionAction);

      // Widget views carry the campaign's widget id plus 30000, so widget 4 is looked up as view
      // id 30004.
      View widgetView = notificationWrapper.findViewById(conditionAction.widgetId + 30000);
      if (widgetView == null) {
        Logger.verbose(TAG + " userInputAction() : Did not find widget with the given id.");
        return;
      }

      if (!(widgetView instanceof MoERatingBar)) {
        Logger.verbose(TAG + " userInputAction() : Given view is not a rating widget.");
        return;
      }

      float rating = ((MoERatingBar) widgetView).getRating();
      JSONObject eventObject = new JSONObject();
      // The evaluator sees the rating as an event attribute named rating, for example {"rating":
      // 4.0}, and each branch condition is tested against it.
      eventObject.put("rating", rating);

      for (ConditionalBranch branch : conditionAction.conditions) {
        JSONObject conditionObject = branch.condition;

        // Wrap the single condition into a filter joined with the "and" operator.
        JSONObject filterObject = new JSONObject();
        filterObject.put("filter_operator", "and");
        JSONArray filters = new JSONArray();
        filters.put(conditionObject);
        filterObject.put("filters", filters);

        // Nested actions go through performAction, which catches their exceptions, so a failing
        // nested action does not end this loop. Exceptions raised here while building the JSON or
        // evaluating do end it and are logged below.
        if (new ConditionEvaluator(filterObject, eventObject).evaluate()) {
          for (Action each : branch.actions) {
            performAction(activity, notificationWrapper, each, campaignInfo);
          }
        }
      }
    } catch (Exception e) {
      Logger.error(TAG + " conditionAction() : ", e);
    }
  }

  /**
   * Handles only the RATING input type. It reads the rating widget and runs the nested actions in
   * order, adding the rating to track actions and passing every other type to performAction
   * unchanged.
   */
  public final void userInputAction(
    Activity activity,
    View notificationWrapper,
    Action action,
    CampaignInfo campaignInfo) {

    Logger.verbose(TAG + " userInputAction() : Will try to capture user input.");

    if (!(action instanceof UserInputAction)) {
      Logger.verbose(TAG
        + " userInputAction() : Not a valid User-Input action returning. Campaign-id:"
        + campaignInfo);
      return;
    }

    UserInputAction userInputAction = (UserInputAction) action;
    Logger.verbose(TAG + " userInputAction() : User Input Action: " + userInputAction);

    switch (userInputAction.userInputType) {
      case RATING: {
        // Uses the same widget id offset of 30000 as conditionAction.
        View widgetView = notificationWrapper.findViewById(userInputAction.widgetId + 30000);

        if (widgetView == null) {
          Logger.verbose(TAG + " userInputAction() : Did not find widget with the given id.");
          return;
        }

        if (!(widgetView instanceof MoERatingBar)) {
          Logger.verbose(TAG + " userInputAction() : Given view is not a rating widget.");
          return;
        }

        float rating = ((MoERatingBar) widgetView).getRating();
        for (Action each : userInputAction.actions) {

          if (each.actionType != ActionType.TRACK_DATA) {
            performAction(activity, notificationWrapper, each, campaignInfo);
            continue;
          }

          // TRACK_DATA actions bypass performAction so that the rating can be added before they
          // are tracked.
          TrackAction trackAction = (TrackAction) each;
          switch (trackAction.trackType) {
            case EVENT: {
              // The rating is put into the action's own attributes map under the key rating,
              // replacing any value there, before the event is sent. The map is changed in place,
              // so it still holds the rating afterwards.
              trackAction.attributes.put("rating", rating);
              trackEvent(activity, trackAction, campaignInfo.campaignId);
              break;
            }

            case USER_ATTRIBUTE: {
              // For user attributes, the trimmed name is paired with the rating, not with the
              // action's own value.
              MoEHelper.b(activity).g(trackAction.name.trim(), rating);
              break;
            }
          }
        }
      }
    }
  }
}
