package tended.tended.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A {@link ViewPager} with touch scrolling disabled that remembers the previously shown page.
 */
public class CustomViewPager extends ViewPager {

    /**
     * Stays 0 until the first page change.
     */
    private int previousItem;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Recorded before the change so it keeps the old page. If item equals the current page,
        // both values match afterwards.
        previousItem = getCurrentItem();
        super.setCurrentItem(item, smoothScroll);
    }

    /**
     * Index of the page shown before the last page change.
     */
    public int getPreviousItemIndex() {
        return previousItem;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With interception and touch handling both returning false, swipes never change the page;
        // only code can.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Disable user-scrolling for this element
        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        // Same recording as the two-argument setCurrentItem above, so both paths keep previousItem up to date.
        previousItem = getCurrentItem();
        super.setCurrentItem(item);
    }
}
