/*
 * Checks ConditionEvaluator's operators and its and/or joining against the fixed attributes n = 4
 * and s = 'gold plan', each filter given as a "name operator value expected" string.
 */
package app.conditions;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import app.SdkTestBase;

public class ConditionEvaluatorTest extends SdkTestBase {

    private static boolean evaluate(String operator, String... filters) throws Exception {
        String[] list = new String[filters.length];
        for (int i = 0; i < filters.length; i++)
            list[i] = filters[i].replaceAll("(\\S+) (\\S+) (\\S+).*", "{name:$1,operator:$2,value:$3}");
        return new ConditionEvaluator(new JSONObject("{filter_operator:" + operator + ",filters:[" + String.join(",", list) + "]}"),
                new JSONObject("{n:4,s:'gold plan'}")).evaluate();
    }

    @Test
    public void operatorsCompareNumbersByValueAndMissingAttributesNeverMatch() throws Exception {
        String[] cases = {"n eq 4.0 1", "n eq 5 0", "n neq 5 1", "n neq 4 0", "n gt 3 1", "n gt 4 0", "n gte 4 1",
                "n gte 5 0", "n lt '10' 1", "n lt 4 0", "n lte 4 1", "n lte 3 0", "s contains old 1", "s contains x 0",
                "m neq 4 0"};
        // A case must pass exactly when it ends in 1; "m neq 4 0" shows that a missing attribute
        // fails even neq.
        for (String c : cases) assertEquals(c, c.endsWith("1"), evaluate("and", c));
    }

    @Test
    public void andNeedsEveryFilterAndOrAny() throws Exception {
        assertEquals(true, evaluate("and", "n eq 4", "s contains gold"));
        assertEquals(false, evaluate("and", "n eq 4", "n eq 5"));
        assertEquals(true, evaluate("or", "n eq 5", "n eq 4"));
        assertEquals(false, evaluate("or", "n eq 5", "m eq 4"));
    }
}
