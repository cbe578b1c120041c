package app.inapp2.model;

import org.json.JSONObject;

/** The event that triggered a campaign: its name, attributes and time in seconds. */
public class EventContext {
    public final String name;
    public final JSONObject attributes;
    public final long time;

    public EventContext(String name, JSONObject attributes, long time) {
        this.name = name;
        this.attributes = attributes;
        this.time = time;
    }
}
