package app.dispatcher.model;

import org.json.JSONObject;

/** A tracked event: its name and attributes. */
public class LogoutEvent {
    public final String name;
    public final JSONObject payload;
    public final JSONObject attributes;

    public LogoutEvent(String name, JSONObject payload) {
        this.name = name;
        this.payload = payload;
        this.attributes = payload;
    }

    @Override
    public String toString() {
        return "LogoutEvent{name=" + name + ", attributes=" + attributes + '}';
    }
}
