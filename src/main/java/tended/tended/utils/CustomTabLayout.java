/*
 * A TabLayout that draws divider drawables between tabs and switches each tab's text appearance as
 * tabs are selected or unselected. Every constructor registers the listener and applies the
 * dividers right after the superclass is built.
 */
package tended.tended.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import tended.tended.R;

public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context) {
        super(context);
        addTabSelectedListener();
        applyDividers();
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTabSelectedListener();
        applyDividers();
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addTabSelectedListener();
        applyDividers();
    }

    private void updateTabTextStyle(int position, boolean select) {
        // Relies on TabLayout's child layout: child 0 holds one LinearLayout per tab, and child 1
        // of that LinearLayout is the TextView. Any other structure throws ClassCastException or
        // NullPointerException.
        ViewGroup slidingTabStrip = (ViewGroup) getChildAt(0);
        LinearLayout tabContainer = (LinearLayout) slidingTabStrip.getChildAt(position);
        TextView textView = (TextView) tabContainer.getChildAt(1);
        // Example: selecting tab 2 restyles its TextView with TabTextAppearanceSelected, while the
        // tab being left gets TabTextAppearance through onTabUnselected.
        int styleId = select ? R.style.TabTextAppearanceSelected : R.style.TabTextAppearance;
        textView.setTextAppearance(textView.getContext(), styleId);
    }

    private void applyDividers() {
        View rootChild = getChildAt(0);
        // Dividers are skipped when the first child is not a LinearLayout.
        if (rootChild instanceof LinearLayout) {
            LinearLayout root = (LinearLayout) rootChild;
            root.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            Drawable shape = getResources().getDrawable(R.drawable.tab_layout_separator);
            // Divider padding is given in pixels and applies at both ends of each divider.
            root.setDividerPadding(55);
            root.setDividerDrawable(shape);
        }
    }

    private void addTabSelectedListener() {
        addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // onTabReselected is empty; onTabUnselected / onTabSelected apply the unselected / selected style.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabTextStyle(tab.getPosition(), false);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabTextStyle(tab.getPosition(), true);
            }
        });
    }
}
