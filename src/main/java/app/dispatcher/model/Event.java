/*
 * Holds an event's name and its attribute JSON. payload and attributes refer to the same object,
 * so a change made through one shows in the other and in toString.
 */
package app.dispatcher.model;

import org.json.JSONObject;

/** A tracked event: its name and attributes. */
public class Event {
    public final String name;
    public final JSONObject payload;
    public final JSONObject attributes;

    public Event(String name, JSONObject payload) {
        this.name = name;
        this.payload = payload;
        this.attributes = payload;
    }

    @Override
    public String toString() {
        return "Event{name=" + name + ", attributes=" + attributes + '}';
    }
}
