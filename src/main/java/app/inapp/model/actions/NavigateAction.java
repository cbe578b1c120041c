/*
 * Models a navigate action of an in-app widget: what kind of target it opens, the target string
 * and extra key-value pairs passed along.
 */
package app.inapp.model.actions;

import java.util.Map;

import app.inapp.model.enums.ActionType;
import app.inapp.model.enums.NavigationType;

/** Opens an activity (navigationUrl is its class name), a URL, or a rich landing page. */
public class NavigateAction extends Action {
    public final NavigationType navigationType;
    public final String navigationUrl;
    public final Map<String, Object> keyValuePairs;

    /**
     * The type is always NAVIGATE, so callers can check actionType before casting.
     */
    public NavigateAction(NavigationType navigationType, String navigationUrl, Map<String, Object> keyValuePairs) {
        super(ActionType.NAVIGATE);
        this.navigationType = navigationType;
        this.navigationUrl = navigationUrl;
        this.keyValuePairs = keyValuePairs;
    }

    @Override
    public String toString() {
        return "NavigateAction{navigationType=" + navigationType + ", navigationUrl=" + navigationUrl
                + ", keyValuePairs=" + keyValuePairs + '}';
    }
}
