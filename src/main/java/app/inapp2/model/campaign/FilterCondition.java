package app.inapp2.model.campaign;

/** The filter that a trigger event's attributes must pass. */
public class FilterCondition {
    public final Condition condition;

    public FilterCondition(String expression) {
        this.condition = new Condition(expression);
    }

    public static class Condition {
        /** The filter as JSON text; see ConditionEvaluator. */
        public final String expression;

        Condition(String expression) {
            this.expression = expression;
        }
    }
}
