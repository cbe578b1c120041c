package app.status;

/** The stored push tokens. */
public class PushTokens {
    public final String oemToken;

    public PushTokens(String oemToken) {
        this.oemToken = oemToken;
    }
}
