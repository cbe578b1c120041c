/*
 * An SMS action, typed SMS, with the recipient's phone number and the message text.
 */
package app.inapp2.model.actions;

import app.inapp.model.actions.Action;
import app.inapp.model.enums.ActionType;

public class SmsAction extends Action {
    public final String phoneNumber;
    public final String message;

    public SmsAction(String phoneNumber, String message) {
        super(ActionType.SMS);
        this.phoneNumber = phoneNumber;
        this.message = message;
    }
}
