package app.dispatcher.model;

import org.json.JSONObject;

/** An event on its way to the backend: its request id, name and attributes. */
public class SyncRequest {
    public final long id;
    public final String name;
    public final JSONObject payload;

    public SyncRequest(long id, String name, JSONObject payload) {
        this.id = id;
        this.name = name;
        this.payload = payload;
    }
}
