/*
 * Public integer constants for resource identifiers; the last two are blank finals that the static
 * block assigns exactly once, when the class initializes.
 */
package app.inapp;

public final class ResourceIds {


    public static final int abc_action_bar_embed_tabs = 2131034112;

    public static final int abc_allow_stacked_button_bar = 2131034113;

    public static final int abc_config_actionMenuItemAllCaps = 2131034114;

    public static final int moeIsLand;

    public static final int moeIsTablet;

    static {
        moeIsLand = 2131034119;
        moeIsTablet = 2131034120;
    }
}
