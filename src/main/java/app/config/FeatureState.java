package app.config;

/** Which SDK features the user's opt-out state leaves on. */
public class FeatureState {
    public final boolean trackingEnabled;
    public final boolean syncEnabled;

    public FeatureState(boolean trackingEnabled, boolean syncEnabled) {
        this.trackingEnabled = trackingEnabled;
        this.syncEnabled = syncEnabled;
    }
}
