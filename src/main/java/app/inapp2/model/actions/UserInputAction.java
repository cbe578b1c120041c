/*
 * Models a USER_INPUT action: the kind of input, the widget whose input is read, and the actions
 * run with it. RATING is the only kind, so userInputType never holds another value.
 */
package app.inapp2.model.actions;

import java.util.List;

import app.inapp.model.actions.Action;
import app.inapp.model.enums.ActionType;

/** Runs actions with the user's input from a widget. */
public class UserInputAction extends Action {
    public enum UserInputType { RATING }

    public final UserInputType userInputType;
    public final int widgetId;
    public final List<Action> actions;

    public UserInputAction(UserInputType userInputType, int widgetId, List<Action> actions) {
        super(ActionType.USER_INPUT);
        this.userInputType = userInputType;
        this.widgetId = widgetId;
        this.actions = actions;
    }
}
