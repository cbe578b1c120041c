/*
 * A SHARE action carrying the text to share; the constructor fixes its type.
 */
package app.inapp2.model.actions;

import app.inapp.model.actions.Action;
import app.inapp.model.enums.ActionType;

public class ShareAction extends Action {
    public final String shareText;

    public ShareAction(String shareText) {
        super(ActionType.SHARE);
        this.shareText = shareText;
    }
}
