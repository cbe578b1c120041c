package app.inapp2.model.actions;

import java.util.List;

import app.inapp.model.actions.Action;
import app.inapp.model.enums.ActionType;

/** Runs the branches whose condition the rating widget's value meets. */
public class ConditionAction extends Action {
    public final int widgetId;
    public final List<ConditionalBranch> conditions;

    public ConditionAction(int widgetId, List<ConditionalBranch> conditions) {
        super(ActionType.CONDITIONAL);
        this.widgetId = widgetId;
        this.conditions = conditions;
    }
}
