/*
 * Compound view for a settings row. It inflates a layout holding a title, a value and an arrow
 * into itself, fills them from XML attributes, and lets code change the value text and switch
 * between an enabled and a disabled look. Every constructor runs initViews first, and those with
 * an AttributeSet then run applyAttributes. defaultTextColor records the value colour in use after
 * setup, which setEnabledVisualOnly restores when the row is enabled again. arrowVisible records
 * whether the arrow was asked for, so a disabled row can hide it and an enabled one can bring it
 * back.
 */
package tended.tended.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import app.activity.StyleableAttributes;
import tended.tended.R;

/**
 * Handles displaying an item to the user which has a title, value, and arrow
 * represents the chevron pointing to the right of each 'setting' item
 */
public class SettingsItem extends RelativeLayout {

    private TextView titleView;
    private TextView valueView;
    private ImageView arrowView;
    private int defaultTextColor;
    /**
     * Only the arrow attribute can set this to true.
     */
    private boolean arrowVisible = false;

    public SettingsItem(Context context) {
        super(context);
        initViews(context);
        defaultTextColor = valueView.getCurrentTextColor();
    }

    /**
     * initViews must run before applyAttributes, because the attributes are written into the
     * inflated child views. The Context-only constructor skips applyAttributes, so no attribute is
     * applied, defaultTextColor is the layout's value colour and arrowVisible stays false.
     */
    public SettingsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        applyAttributes(context, attrs);
    }

    public SettingsItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
        applyAttributes(context, attrs);
    }

    public SettingsItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
        applyAttributes(context, attrs);
    }

    /**
     * The layout is inflated with this view as root, so its children are attached directly; if no
     * inflater is returned, the child fields stay null.
     */
    private void initViews(Context ctx) {
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View view = inflater.inflate(R.layout.listview_settings_item, this);
            titleView = view.findViewById(R.id.settingsItemTitle);
            valueView = view.findViewById(R.id.settingsItemValue);
            arrowView = view.findViewById(R.id.settingsItemArrow);
        }
    }

    /**
     * Attribute indexes: 0 is arrow visibility, 1 is the title, 2 is the value text and 3 is the
     * value colour.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs,
                StyleableAttributes.SettingsItem);

        // An absent attribute leaves the layout's own text, visibility or colour as it is.
        if (arr.hasValue(2)) {
            valueView.setText(arr.getString(2));
        }

        // When a title is given, the title is shown, the bottom border moves to the title's parent
        // with its padding cleared, and the value is inset from the start edge by a dimension
        // resource.
        if (arr.hasValue(1)) {
            Resources res = context.getResources();
            titleView.setText(arr.getString(1));
            titleView.setVisibility(VISIBLE);
            // the bottom border follows the locale's layout direction
            View parent = (View) titleView.getParent();
            // getLayoutDirectionFromLocale returns 0 for left-to-right locales, which take the
            // normal border; any other locale gets the mirrored border.
            parent.setBackground(res.getDrawable(androidx.core.text.TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == 0
                    ? R.drawable.inset_border_bottom : R.drawable.inset_border_bottom_rtl));
            parent.setPadding(0, 0, 0, 0);
            ((ViewGroup.MarginLayoutParams) valueView.getLayoutParams())
                    .setMarginStart(res.getDimensionPixelOffset(R.dimen.setting_item_title_inset));
        }

        if (arr.hasValue(0)) {
            boolean arrowVisibility = arr.getBoolean(0, true);
            if (arrowVisibility) {
                arrowView.setVisibility(VISIBLE);
            } else {
                // INVISIBLE keeps the arrow's space in the layout, unlike the GONE used by
                // setEnabledVisualOnly.
                arrowView.setVisibility(INVISIBLE);
            }
            arrowVisible = arrowVisibility;
        }

        if (arr.hasValue(3)) {
            // The 0 default is never used, since the attribute is known to be present here.
            defaultTextColor = arr.getColor(3, 0);
            valueView.setTextColor(defaultTextColor);
        } else {
            // Without the attribute, the layout's colour is kept as the default, so re-enabling
            // restores it.
            defaultTextColor = valueView.getCurrentTextColor();
        }

        // The TypedArray must be recycled after use and not read again.
        arr.recycle();

    }

    public CharSequence getItemValue() {
        return valueView.getText();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setEnabledVisualOnly(enabled);
    }

    /**
     * Changes only the colour and the arrow, not the view's enabled state, so touches are still
     * handled. Example: a row with the arrow attribute set to true turns grey with its arrow GONE
     * when disabled; when enabled again, it regains defaultTextColor and its arrow.
     */
    public void setEnabledVisualOnly(boolean enabled) {
        int colour = enabled ? defaultTextColor : getResources().getColor(R.color.text_field_grey);
        valueView.setTextColor(colour);
        arrowView.setVisibility(enabled && arrowVisible ? VISIBLE: GONE);
    }

    public void setItemValue(CharSequence value) {
        valueView.setText(value);
    }

    public void setItemValueColour(int colour) {
        // Takes a colour resource id, not a colour value, and leaves defaultTextColor unchanged,
        // so a later setEnabledVisualOnly call overrides it.
        valueView.setTextColor(getContext().getResources().getColor(colour));
    }

}
