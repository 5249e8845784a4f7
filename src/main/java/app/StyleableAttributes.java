package app;

import tended.tended.R;

/**
 * Styleable attribute arrays of the custom views, as generated in R.styleable.
 */
public final class StyleableAttributes {
    public static final int[] RoundedEditText = R.styleable.RoundedEditText;
}
