/*
 * Extends the ruler to show height in centimeters or in feet and inches, holding centimeters or
 * whole inches as the ruler's own values depending on the mode. Switching mode reads the inner
 * value first, changes the tick pattern, rebuilds the bounds from those captured at construction
 * and scrolls to the converted value. Callers always get and set centimeters, and the mode flag is
 * saved with the view state.
 */
package tended.tended.utils.ruler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

public class HeightRulerView extends RulerView {

    /**
     * Captured right after the parent constructor, so they hold the XML bounds or the defaults;
     * both unit switches rescale from these rather than from the current bounds.
     */
    private int baseMinimum;
    private int baseMaximum;

    private boolean useCentimeters = true;
    /**
     * Checks the mode flag on every call, so toggling units relabels the ruler without installing
     * a new formatter; in inches mode 70 prints as 5' 10".
     */
    private TextFormatter textFormatter2 = new TextFormatter() {
        @SuppressLint("DefaultLocale")
        @Override
        public String format(int position) {
            if (useCentimeters) {
                return String.valueOf(position) + " cm";
            } else {
                int ft = position / 12;
                int inch = position % 12;
                return String.format("%d' %d\"", ft, inch);
            }
        }
    };

    public HeightRulerView(Context context) {
        super(context);
        installFormatter();
        getInitialBounds();
    }

    public HeightRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        installFormatter();
        getInitialBounds();
    }

    public HeightRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        installFormatter();
        getInitialBounds();
    }

    /**
     * Centimeters to whole inches, separate from the parent's private index conversion of the same
     * name: 178 / 2.54 = 70.08 gives 70.
     */
    private int valueToPosition(int position) {
        // Special floor: 1 cm = 0.394 in
        return (int) Math.floor(position / 2.54f);
    }

    /**
     * Inches to centimeters, rounded up: 70 * 2.54 = 177.8 gives 178, which converts back to 70,
     * so toggling units keeps the value.
     */
    private int positionToValue(int position) {
        return (int) Math.ceil(position * 2.54f);
    }

    private void installFormatter() {
        setTextFormatListener(textFormatter2);
    }

    private void getInitialBounds() {
        baseMaximum = getMaximum();
        baseMinimum = getMinimum();
    }

    // Switches the ruler back to centimeters, keeping the current height.
    public void showCentimeters() {
        if (useCentimeters) {
            return;
        }

        useCentimeters = true;

        configureItems(5, 0);

        // Read through super before the bounds change, because the parent computes it from the
        // current minimum and step; in this mode it is inches.
        int position = super.getValue();
        setMinimum(baseMinimum);
        setMaximum(baseMaximum);
        scrollToValue(positionToValue(position));
    }

    public void showFeetInches() {
        if (!useCentimeters) {
            return;
        }
        useCentimeters = false;

        // Tall ticks now fall where the item index plus 2 is a multiple of 12.
        configureItems(12, 2);

        int position = super.getValue();
        // Bounds of 100 and 250 cm become 39 and 98 inches; each setter resizes the adapter from
        // the bounds in place at that moment.
        setMinimum(valueToPosition(baseMinimum));
        setMaximum(valueToPosition(baseMaximum));
        scrollToValue(valueToPosition(position));
    }

    @Override
    public int getValue() {
        int position = super.getValue();
        return (!useCentimeters) ? positionToValue(position) : position;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Restore state
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("super_state_key"));
            // A saved centimeter mode needs nothing, since every constructor leaves the view in
            // centimeters.
            if (!bundle.getBoolean("is_cm_view_key")) {
                showFeetInches();
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Save state
        Bundle bundle = new Bundle();
        bundle.putParcelable("super_state_key", super.onSaveInstanceState());
        bundle.putBoolean("is_cm_view_key", useCentimeters);
        return bundle;
    }

    @Override
    public void setValue(int value) {
        // Callers pass centimeters; in inches mode they are floored to inches before scrolling.
        super.setValue((!useCentimeters) ? valueToPosition(value) : value);
    }
}
