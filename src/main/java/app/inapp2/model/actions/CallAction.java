/*
 * A CALL action that carries the phone number to dial.
 */
package app.inapp2.model.actions;

import app.inapp.model.actions.Action;
import app.inapp.model.enums.ActionType;

public class CallAction extends Action {
    public final String phoneNumber;

    public CallAction(String phoneNumber) {
        super(ActionType.CALL);
        this.phoneNumber = phoneNumber;
    }
}
