/*
 * Extends the ruler to show weight in kilograms or in stone and pounds, holding kilograms or whole
 * pounds as the ruler's own values depending on the mode. Switching mode reads the inner value
 * first, changes the tick pattern, rebuilds the bounds from those captured at construction and
 * scrolls to the converted value. Callers always get and set kilograms, and the mode flag is saved
 * with the view state.
 */
package tended.tended.utils.ruler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

public class WeightRulerView extends RulerView {

    /**
     * Captured right after the parent constructor, holding the XML bounds or the defaults; both
     * switches rescale from these rather than from the current bounds.
     */
    private int baseMinimum;
    private int baseMaximum;

    private boolean useKilograms = true;

    /**
     * Checks the mode on every call, so toggling units relabels without a new formatter; in pounds
     * mode 154 prints as 11 st 0 lb.
     */
    private TextFormatter textFormatter3 = new TextFormatter() {
        @SuppressLint("DefaultLocale")
        @Override
        public String format(int position) {
            if (useKilograms) {
                return String.valueOf(position) + " kg";
            } else {
                int st = position / 14;
                int lb = position % 14;
                return String.format("%d st %d lb", st, lb);
            }
        }
    };

    public WeightRulerView(Context context) {
        super(context);
        installFormatter();
        getInitialBounds();
    }

    public WeightRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        installFormatter();
        getInitialBounds();
    }

    public WeightRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        installFormatter();
        getInitialBounds();
    }

    /**
     * Kilograms to whole pounds, separate from the parent's private index conversion of the same
     * name: 70 * 2.205 = 154.35 gives 154.
     */
    private int valueToPosition(int position) {
        // Special floor: 1 kg = 2.205 lb
        return (int) Math.floor(position * 2.205f);
    }

    /**
     * Pounds to kilograms, rounded to nearest: 154 / 2.205 = 69.84 gives 70. A round trip keeps
     * the kilogram value.
     */
    private int positionToValue(int position) {
        return Math.round(position / 2.205f);
    }

    private void installFormatter() {
        setTextFormatListener(textFormatter3);
    }

    private void getInitialBounds() {
        baseMaximum = getMaximum();
        baseMinimum = getMinimum();
    }

    // Switches the ruler back to kilograms, keeping the current weight.
    public void showKilograms() {
        if (useKilograms) {
            return;
        }

        useKilograms = true;
        configureItems(5, 0);

        // Taken through super before the bounds change, since the parent computes it from the
        // current minimum and step; in this mode it is pounds.
        int position = super.getValue();
        setMinimum(baseMinimum);
        setMaximum(baseMaximum);
        scrollToValue(positionToValue(position));
    }

    public void showStonePounds() {
        if (!useKilograms) {
            return;
        }
        useKilograms = false;

        // Tall ticks now fall where the item index plus 4 is a multiple of 14.
        configureItems(14, 4);

        int position = super.getValue();
        // Bounds of 40 and 150 kg become 88 and 330 lb, each setter resizing the adapter from the
        // bounds in place at that moment.
        setMinimum(valueToPosition(baseMinimum));
        setMaximum(valueToPosition(baseMaximum));
        scrollToValue(valueToPosition(position));
    }

    @Override
    public int getValue() {
        int position = super.getValue();
        return (!useKilograms) ? positionToValue(position) : position;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Restore state
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("super_state_key"));
            // A saved kilogram mode needs nothing, since every constructor leaves the view in
            // kilograms.
            if (!bundle.getBoolean("is_kg_view_key")) {
                showStonePounds();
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
        bundle.putBoolean("is_kg_view_key", useKilograms);
        return bundle;
    }

    @Override
    public void setValue(int value) {
        // Callers pass kilograms; in pounds mode they are floored to pounds before scrolling.
        super.setValue((!useKilograms) ? valueToPosition(value) : value);
    }
}
