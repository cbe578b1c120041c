/*
 * Models a copy action with type COPY; the constructor stores both strings as given, without
 * checking either for null.
 */
package app.inapp2.model.actions;

import app.inapp.model.actions.Action;
import app.inapp.model.enums.ActionType;

/** Copies textToCopy to the clipboard and shows message. */
public class CopyAction extends Action {
    public final String textToCopy;
    public final String message;

    public CopyAction(String textToCopy, String message) {
        super(ActionType.COPY);
        this.textToCopy = textToCopy;
        this.message = message;
    }
}
