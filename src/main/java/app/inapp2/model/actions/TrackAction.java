/*
 * Models a TRACK_DATA action, where trackType chooses between tracking an event and setting a user
 * attribute.
 */
package app.inapp2.model.actions;

import java.util.Map;

import app.inapp.model.actions.Action;
import app.inapp.model.enums.ActionType;

/** Tracks an event with attributes, or sets a user attribute to value. */
public class TrackAction extends Action {
    /**
     * The constructor stores all four fields unchecked, so for either type it keeps whatever is
     * passed.
     */
    public enum TrackType { EVENT, USER_ATTRIBUTE }

    public final TrackType trackType;
    public final String name;
    public final Object value;
    public final Map<String, Object> attributes;

    public TrackAction(TrackType trackType, String name, Object value, Map<String, Object> attributes) {
        super(ActionType.TRACK_DATA);
        this.trackType = trackType;
        this.name = name;
        this.value = value;
        this.attributes = attributes;
    }
}
