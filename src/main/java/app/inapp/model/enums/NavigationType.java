/*
 * Where a NavigateAction leads: activity, external URL, rich landing page.
 */
package app.inapp.model.enums;

public enum NavigationType {
    ACTIVITY, EXTERNAL, RICH_LANDING
}
