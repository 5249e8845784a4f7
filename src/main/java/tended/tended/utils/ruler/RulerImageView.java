/*
 * Draws one ruler tick as an image whose measured height is a fraction of what its parent offers.
 * The adapter sets the fraction per item, a change asks for a new layout pass, and onMeasure
 * scales the height spec before the normal image measuring runs. The fraction is also kept across
 * saved state through a small BaseSavedState subclass that writes it after the parent's state.
 */
package tended.tended.utils.ruler;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class RulerImageView extends AppCompatImageView {

    /**
     * 1.0 means no scaling; the adapter uses 1.0 for tall ticks and 0.333 for short ones.
     */
    private float heightModifier = 1.0f;

    public RulerImageView(Context context) {
        super(context);
        setSaveEnabled(true);
    }

    public RulerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSaveEnabled(true);
    }

    public RulerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSaveEnabled(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (heightModifier != 1.0f) {
            int size = View.MeasureSpec.getSize(heightMeasureSpec);
            int mode = View.MeasureSpec.getMode(heightMeasureSpec);
            // Keeps the mode and scales only the size: an offered 120 px with 0.333 becomes 39 px.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (size * heightModifier), mode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        RulerImageSavedState ss = (RulerImageSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        heightModifier = ss.heightModifier;

        // A relayout is asked for only when the restored fraction differs from the default.
        if (heightModifier != 1.0f) {
            requestLayout();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        RulerImageSavedState ss = new RulerImageSavedState(superState);
        ss.heightModifier = heightModifier;
        return ss;
    }

    private static class RulerImageSavedState extends View.BaseSavedState {

        float heightModifier;

        RulerImageSavedState(Parcelable superState) {
            super(superState);
        }

        private RulerImageSavedState(Parcel in) {
            super(in);
            // Reads the float after the parent's fields, the same order writeToParcel writes them
            // in.
            heightModifier = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(heightModifier);
        }

        public static final Parcelable.Creator<RulerImageSavedState> CREATOR =
                new Parcelable.Creator<RulerImageSavedState>() {
                    @Override
                    public RulerImageSavedState createFromParcel(Parcel in) {
                        return new RulerImageSavedState(in);
                    }

                    @Override
                    public RulerImageSavedState[] newArray(int size) {
                        return new RulerImageSavedState[size];
                    }
                };
    }

    public void setHeightModifier(float heightModifier) {
        // Compared before assigning, so rebinding a holder with an unchanged fraction does not
        // trigger a layout pass.
        boolean requestLayout = this.heightModifier != heightModifier;
        this.heightModifier = heightModifier;

        if (requestLayout) {
            requestLayout();
        }
    }
}
