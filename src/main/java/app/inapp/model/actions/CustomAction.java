package app.inapp.model.actions;

import java.util.Map;

import app.inapp.model.enums.ActionType;

/** An action that the app handles itself, with the key-value pairs it is given. */
public class CustomAction extends Action {
    public final Map<String, Object> keyValuePairs;

    public CustomAction(Map<String, Object> keyValuePairs) {
        super(ActionType.CUSTOM);
        this.keyValuePairs = keyValuePairs;
    }

    @Override
    public String toString() {
        return "CustomAction{keyValuePairs=" + keyValuePairs + '}';
    }
}
