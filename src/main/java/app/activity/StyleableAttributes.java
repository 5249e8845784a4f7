package app.activity;

import tended.tended.R;

/**
 * Styleable attribute arrays of the custom views, as generated in R.styleable.
 */
public final class StyleableAttributes {
    public static final int[] SettingsItem = R.styleable.SettingsItem;
    public static final int[] UserHeader = R.styleable.UserHeader;
}
