package app.conditions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Evaluates a filter against attributes. A filter is {"filter_operator": "and"|"or", "filters":
 * [...]}, each filter {"name": attribute, "operator": eq|neq|gt|gte|lt|lte|contains, "value": v}.
 * A filter on a missing attribute does not match.
 */
public class ConditionEvaluator {
    private final JSONObject condition;
    private final JSONObject attributes;

    public ConditionEvaluator(JSONObject condition, JSONObject attributes) {
        this.condition = condition;
        this.attributes = attributes;
    }

    /** The condition as JSON text, as a campaign's filter expression holds it. */
    public ConditionEvaluator(String condition, JSONObject attributes) throws JSONException {
        this(new JSONObject(condition), attributes);
    }

    public boolean evaluate() throws JSONException {
        boolean all = !"or".equals(condition.optString("filter_operator", "and"));
        JSONArray filters = condition.getJSONArray("filters");
        for (int i = 0; i < filters.length(); i++) {
            if (matches(filters.getJSONObject(i)) != all) return !all;
        }
        return all;
    }

    private boolean matches(JSONObject filter) throws JSONException {
        String name = filter.getString("name");
        if (!attributes.has(name)) return false;
        Object actual = attributes.get(name);
        Object expected = filter.get("value");
        String operator = filter.getString("operator");
        switch (operator) {
            case "eq": return compare(actual, expected) == 0;
            case "neq": return compare(actual, expected) != 0;
            case "gt": return compare(actual, expected) > 0;
            case "gte": return compare(actual, expected) >= 0;
            case "lt": return compare(actual, expected) < 0;
            case "lte": return compare(actual, expected) <= 0;
            case "contains": return String.valueOf(actual).contains(String.valueOf(expected));
            default: throw new JSONException("Unknown operator: " + operator);
        }
    }

    // Numbers, and text that reads as a number, compare by value; anything else as text.
    private static int compare(Object actual, Object expected) {
        Double a = number(actual);
        Double b = number(expected);
        if (a != null && b != null) return Double.compare(a, b);
        return String.valueOf(actual).compareTo(String.valueOf(expected));
    }

    private static Double number(Object value) {
        if (value instanceof Number) return ((Number) value).doubleValue();
        try {
            return Double.valueOf(String.valueOf(value));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
