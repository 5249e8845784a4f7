package app.core;

import tended.tended.R;

/**
 * Styleable attribute arrays of the custom views, as generated in R.styleable.
 */
public final class StyleableAttributes {
    public static final int[] UserFlowView = R.styleable.UserFlowView;
}
