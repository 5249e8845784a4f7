package rulerview.res;

import tended.tended.R;

/**
 * Styleable attribute array of the ruler view, as generated in R.styleable.
 */
public final class Styleable {
    public static final int[] RulerView = R.styleable.RulerView;
}
