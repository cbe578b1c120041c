/*
 * Immutable pair of the stored opt-out flags, built by CoreRepository.getOptOutState with both
 * flags defaulting to false.
 */
package app.dispatcher.model;

/** The user's stored opt-out choices. */
public class OptOutState {
    public final boolean resetRequired;
    public final boolean pushOptedOut;

    public OptOutState(boolean resetRequired, boolean pushOptedOut) {
        this.resetRequired = resetRequired;
        this.pushOptedOut = pushOptedOut;
    }
}
