/*
 * Kinds of widget action; Action subclasses each pass one upward.
 */
package app.inapp.model.enums;

public enum ActionType {
    TRACK_DATA, NAVIGATE, DISMISS, SHARE, COPY, CALL, SMS, CUSTOM, CONDITIONAL, USER_INPUT
}
