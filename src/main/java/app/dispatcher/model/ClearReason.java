package app.dispatcher.model;

/** Why the SDK's stored data is cleared. */
public enum ClearReason {
    OTHER
}
