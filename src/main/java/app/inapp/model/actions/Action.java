package app.inapp.model.actions;

import app.inapp.model.enums.ActionType;

/** An action of an in-app widget. */
public class Action {
    public final ActionType actionType;

    public Action(ActionType actionType) {
        this.actionType = actionType;
    }
}
