/*
 * A password field that switches to the password input type once it is attached to a window, while
 * keeping the typeface it had after construction.
 */
package tended.tended.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

public class PasswordTextInputEditText extends TextInputEditText {

    private Typeface typeface;

    public PasswordTextInputEditText(Context context) {
        super(context);
        getCustomTypeface();
    }

    public PasswordTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        getCustomTypeface();
    }

    public PasswordTextInputEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getCustomTypeface();
    }

    private void getCustomTypeface() {
        // Captured before the password input type is applied, because setting that input type can
        // swap in a monospace typeface.
        typeface = getTypeface();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The layout preview skips the input-type change.
        if (isInEditMode()) {
            return;
        }

        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
