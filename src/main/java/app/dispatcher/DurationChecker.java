/*
 * Tests whether two durations sum strictly below a target; an equal sum fails.
 */
package app.dispatcher;

public class DurationChecker {

    public boolean isSumBelow(long duration1, long duration2, long targetDuration) {
        return (duration1 + duration2) < targetDuration;
    }
}
