package app.status;

/** What storage knows of push: the registered service, the token and whether push is on. */
public class PushStatus {
    public final String service;
    public final String token;
    public final boolean enabled;

    public PushStatus(String service, String token, boolean enabled) {
        this.service = service;
        this.token = token;
        this.enabled = enabled;
    }
}
