/*
 * Checks DurationChecker's strict sum test and the toString formats of two config classes.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.dispatcher.DurationChecker;

public class ConfigValuesTest {

    @Test
    public void sumBelowTargetIsStrict() {
        // 2 + 2 = 4 is below 5 and passes; 2 + 3 = 5 equals the target and fails.
        assertTrue(new DurationChecker().isSumBelow(2, 2, 5));
        assertFalse(new DurationChecker().isSumBelow(2, 3, 5));
    }

    @Test
    public void configsPrintAsWritten() {
        // The one-argument constructor leaves isEnabledForReleaseBuild false.
        assertEquals("(level=3, isEnabledForReleaseBuild=false)", new LogLevelConfig(3).toString());
        assertEquals("(level=5, isEnabledForReleaseBuild=true)", new LogLevelConfig(5, true).toString());
        assertEquals("CardConfig{cardPlaceHolderImage=1, inboxEmptyImage=2, cardsDateFormat='null', isSwipeRefreshEnabled=true}",
                new CardConfig(1, 2, null, true).toString());
    }
}
