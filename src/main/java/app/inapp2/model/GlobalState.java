package app.inapp2.model;

/** The state shared by all campaigns; times and the delay in seconds. */
public class GlobalState {
    public final long globalDelay;
    public final long lastShowTime;
    public final long currentTime;

    public GlobalState(long globalDelay, long lastShowTime, long currentTime) {
        this.globalDelay = globalDelay;
        this.lastShowTime = lastShowTime;
        this.currentTime = currentTime;
    }
}
