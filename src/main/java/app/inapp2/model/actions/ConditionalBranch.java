package app.inapp2.model.actions;

import java.util.List;

import org.json.JSONObject;

import app.inapp.model.actions.Action;

/** The actions to run when the condition (one filter, see ConditionEvaluator) holds. */
public class ConditionalBranch {
    public final JSONObject condition;
    public final List<Action> actions;

    public ConditionalBranch(JSONObject condition, List<Action> actions) {
        this.condition = condition;
        this.actions = actions;
    }
}
