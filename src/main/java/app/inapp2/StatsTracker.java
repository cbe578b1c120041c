/*
 * Lazily created singleton collecting in-app request failure times; the copy-on-write list lets
 * readers iterate while another thread appends.
 */
package app.inapp2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the times (seconds) at which in-app requests failed. */
public class StatsTracker {
    private static StatsTracker instance;

    public final List<Long> failures = new CopyOnWriteArrayList<>();

    public static synchronized StatsTracker getInstance() {
        if (instance == null) instance = new StatsTracker();
        return instance;
    }

    public void logFailure(long time) {
        failures.add(time);
    }
}
