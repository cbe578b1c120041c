/*
 * Collects event attributes in the order they were added, because a LinkedHashMap keeps that
 * order, and turns them into a JSONObject. A repeated key overwrites the earlier value but keeps
 * its first position. add, addAttribute and putAttribute do the same thing, and each returns the
 * builder for chaining.
 */
package app;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import app.dispatcher.utils.ViewUtils;

/** Collects the attributes of an event. */
public class PayloadBuilder {
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public PayloadBuilder add(String key, Object value) {
        attributes.put(key, value);
        return this;
    }

    public PayloadBuilder addAttribute(String key, Object value) {
        return add(key, value);
    }

    public PayloadBuilder putAttribute(String key, Object value) {
        return add(key, value);
    }

    /** Adds the time of the event, in milliseconds. */
    public PayloadBuilder addDefaultAttributes() {
        return add("time", ViewUtils.currentTimeMillis());
    }

    public JSONObject build() {
        return new JSONObject(attributes);
    }
}
