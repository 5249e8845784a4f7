package tended.tended.utils.flowview;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.core.StyleableAttributes;
import app.callbacks.IntentProvider;
import app.callbacks.PositionProvider;
import app.flow.FlowFragment;

import tended.tended.R;
import tended.tended.utils.CustomViewPager;

/**
 * A ViewGroup that hosts a series of user flow pages and will display them depending on the status
 * of the content of the pages.
 */
public class UserFlowView extends LinearLayoutCompat implements View.OnClickListener, LifecycleObserver {

    /**
     * Implemented by fragments that can ask to be passed over when the flow reaches them.
     */
    public interface PreviousPageAware {

        /**
         * Gets whether the {@link UserFlowView} should move past the implementing fragment, in the
         * direction it was already moving.
         * @return True if the page should be passed over.
         */
        boolean hasPreviousPage();
    }

    /**
     * Listener to be implemented by the activity that hosts the flow, using a {@link UserFlowView}.
     * <p>
     *     The {@link UserFlowView} does not expect a specific implementation of this interface,
     *     but by default, the argument in these functions will be typed as Object.
     *     When fragments call functions with the same argument, there is no safeguard to ensure it
     *     is of a particular type, so the caller should enforce this.
     * </p>
     */
    public interface FlowListener<T> {
        /**
         * Called when the flow is finished and the rest of the data should be processed in the
         * activity.
         * @param result The result code to the parent activity that was opening the flow, in order
         *               to differentiate this return value from another.
         * @param results The data in an intent to give to the parent activity.
         */
        void finishFlow(int result, Intent results);

        /**
         * Enables fragments to pass information between each other.
         * @return The object that contains the data that a fragment needs to pass.
         */
        T getFlowData();

    }

    /**
     * Callbacks which enable fragments to manipulate the methods of the parent {@link UserFlowView}.
     */
    public interface FlowCallbacks<T> {

        /**
         * Gets the data that the UserFlowView currently holds.
         * <p>
         *     This requests the data from its associated activity.
         * </p>
         * @return The object that contains all the data that the UserFlowView may need.
         */
        T getFlowData();

        /**
         * Moves to the screen at the given index.
         * @param screenIndex The index at the screen to move the UserFlowView to.
         */
        void goToScreen(int screenIndex);

        /**
         * Moves to the given start screen and sets the screen to return to after leaving it.
         * @param startScreenIndex The start screen index to use.
         * @param endScreenIndex The return screen index to use.
         */
        void setPageRange(int startScreenIndex, int endScreenIndex);

        /**
         * Sets a range of screens that the user can move between.
         * @param startScreenIndex The start screen index to use.
         * @param endScreenIndex The end screen index to use.
         * @param returnScreenIndex The return screen index to use after the range.
         */
        void setPageRangeWithReturn(int startScreenIndex, int endScreenIndex, int returnScreenIndex);

        /**
         * Sets the text of the header. The argument should be a string resource ID.
         * @param text The string resource ID to set to the header.
         */
        void setHeader(Object text);

        /**
         * Sets if the "next" button is enabled or not.
         * @param enabled see summary.
         */
        void setNextEnabled(boolean enabled);

        /**
         * Advances the flow without checking whether the current page allows it.
         */
        void goBack();

        /**
         * Sets the text of the "next" button.
         * @param string See summary; will be a string identifier for the android string resource.
         */
        void setButtonText2(int string);

        /**
         * Sets whether the back button on the device should do anything.
         * @param disabled True if the device should not do anything when someone presses back.
         */
        void setBackDisabled(boolean disabled);

        /**
         * Goes to the next screen.
         */
        void goNext();

        /**
         * Allows a fragment to cause the UserFlowView to manually refresh the header and subtitle.
         */
        void refreshSubtitle();
    }

    /**
     * Listener to be implemented by the activity that hosts the flow, using a UserFlowView.
     */
    public interface DisableBackListener {

        /**
         * Called when the flow should disable or enable the back button.
         * @param disabled Boolean true if the back button should be disabled.
         */
        void onBackDisabledChanged(boolean disabled);
    }

    /**
     * Listener that is called when the user moves between screens.
     * <p>
     *     The call to {@link #onScreenChanged()} is made right after the current page changes.
     * </p>
     */
    public interface ScreenChangeListener {
        /**
         * Fires after the pager index has changed and before the header and buttons are refreshed
         * from the new page.
         */
        void onScreenChanged();
    }

    /**
     * When true, page changes leave the next button's text alone. It can be set from XML and
     * survives a state restore.
     */
    private boolean disableNextUpdate = false;

    /**
     * The listener that enables fragments to pass information back to the listening activity.
     * It will be implemented by the Activity that hosts the UserFlowView
     */
    private FlowListener flowListener;

    /**
     * The callbacks handed to each fragment when it is shown.
     */
    private FlowCallbacks flowCallbacks;

    /**
     * The listener that will be called when the screen of the fragments changes.
     */
    private ScreenChangeListener screenChangeListener;

    /**
     * The CustomViewPager that is at the heart of this class, allowing instances of it to contain
     * multiple Fragments to be shown, one at a time, in a sequential order.
     */
    private CustomViewPager viewPager;

    /**
     * Optional. setBackDisabled requests are dropped while this is null.
     */
    private DisableBackListener disableBackListener;

    /**
     * The range of pages that the pager should operate between.
     * If null, then it will operate on normal rules.
     */
    private FlowItem pageRange;

    /**
     * Constructor for a user flow view used programmatically.
     * @param context The context of the environment the flow view is nested in.
     */
    public UserFlowView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Constructor for a user flow view used via an XML.
     * @param context The context of the environment the flow view is nested in.
     * @param attrs The attributes set for the flow from the XML definition.
     */
    public UserFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initViews(context);
    }

    /**
     * Constructor for a user flow view used via an XML.
     * @param context The context of the environment the flow view is nested in.
     * @param attrs The attributes set for the flow from the XML definition.
     * @param defStyleAttr The desired style of the flow view.
     */
    public UserFlowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initViews(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                StyleableAttributes.UserFlowView);
        // Reads index 0 of the styleable array into the button-update flag. It is false when the
        // attribute is absent.
        disableNextUpdate = typedArray.getBoolean(0, false);
        typedArray.recycle();
    }

    /**
     * Called by button click listeners to advance the view.
     * @param checkCurrentPageAllowsAdvancing Set to true if we should check if canAdvance()
     *                                        is true for the current page; false if we should
     *                                        ignore that and advance anyway.
     */
    private void advance(boolean checkCurrentPageAllowsAdvancing) {
        FlowFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            // With the check on, a page that reports it cannot advance stops here. Callers passing
            // false skip this test.
            if (checkCurrentPageAllowsAdvancing && !currentFragment.isSelected()) {
                return; // don't do anything because the page does not allow it.
            }
            // A page that reports its prerequisites met ends the flow here instead of moving to
            // another page.
            if(currentFragment.allScanPrerequisitesMet()) { // if this is the last fragment...

                if (flowListener != null) {
                    // PositionProvider is tested first, so a page implementing both providers
                    // gives only its position. An IntentProvider alone finishes with code 0.
                    if (currentFragment instanceof PositionProvider) {
                        flowListener.finishFlow(((PositionProvider)currentFragment).getPosition(), null);
                    } else if(currentFragment instanceof IntentProvider) {
                        flowListener.finishFlow(0, ((IntentProvider)currentFragment).getIntent());
                    } else {
                        flowListener.finishFlow(0, null);
                    }
                }
                // This returns even with no listener, so a finishing page never shifts forward.
                return;
            }
        }
        // With no current FlowFragment, the flow still moves on one page.
        shiftPage(1);
    }

    /**
     * Moves the viewpager by a number of pages.
     * Checks if the range is not null and if we will be going out of range, the screen index
     * is set to the designated return point.
     */
    private void shiftPage(int numPages) {
        int newPosIndex = viewPager.getCurrentItem() + numPages;
        // Leaving the range in either direction jumps to the return point. For example, with range
        // 2..4 and return point 6, going forward from page 4 gives 5, which lands on 6.
        if (pageRange != null && (newPosIndex > pageRange.getSecondValue() ||
                newPosIndex < pageRange.getFirstValue())) {
            newPosIndex = pageRange.getThirdValue();
            // Cleared so later moves follow normal rules.
            pageRange = null;
        }
        setViewPagerIndex(newPosIndex);
    }

    /**
     * Gets the current fragment that is visible in the UserFlowView.
     */
    private FlowFragment getCurrentFragment() {
        // Returns null when there is no adapter or the page is not a FlowFragment, so every caller
        // must handle null.
        if (viewPager.getAdapter() != null) {
            FragmentStatePagerAdapter adapter =
                    (FragmentStatePagerAdapter)viewPager.getAdapter();
            Fragment fragment = (Fragment)adapter.instantiateItem(
                    viewPager,
                    viewPager.getCurrentItem());
            if (fragment instanceof FlowFragment) {
                return (FlowFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Calls the onValidationReset function of the currently-visible fragment.
     */
    private void finishCurrentFragment() {
        FlowFragment lastFragment = getCurrentFragment();
        if (lastFragment != null) {
            lastFragment.onValidationReset();
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.flow_next_button).setOnClickListener(this);
        // The skip button is optional in a layout, but flow_next_button is required.
        View skipButtonObj = findViewById(R.id.skip_for_now);
        if (skipButtonObj != null) {
            skipButtonObj.setOnClickListener(this);
        }
    }

    /**
     * Tells the instance to update with data from the current fragment.
     */
    private void updateScreen() {
        FlowFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            setHeader(currentFragment.getTitleResId());
            setButtonText(currentFragment.getButtonTextResId());
            setSubtitleText(currentFragment.getSubtitleResId());
            setSkipVisibility(currentFragment.isSkippable());
            if (flowCallbacks != null) {
                // Callbacks are only attached once setFlowListener has run. Before that, pages get
                // no callbacks and no onFlowShown call.
                currentFragment.setFlowListener(flowCallbacks);
                currentFragment.onFlowShown();
            }
            if (currentFragment instanceof PreviousPageAware) {
                if (((PreviousPageAware) currentFragment).hasPreviousPage()) {
                    // Comparing with the previous index gives the direction of travel.
                    int nextIndex = viewPager.getPreviousItemIndex();
                    // A forward skip ignores canAdvance. If the skipped page reports its
                    // prerequisites met, the flow finishes instead.
                    if (viewPager.getCurrentItem() > nextIndex) {
                        // we are stepping forward, so skip past this page.
                        advance(false);
                    } else {
                        // we are moving back, so return to the page before.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted rather than run inline, so this backward step happens
                                // after the current screen update has returned.
                                shiftPage(-1);
                            }
                        });
                    }
                }
            }
        }
    }

    private void setButtonText(int nextButtonTextResId) {
        // While the flag is set, a label the caller chose is not overwritten by the page's text.
        if (!disableNextUpdate) {
            ((Button) findViewById(R.id.flow_next_button)).setText(nextButtonTextResId);
        }
    }

    /**
     * Sets the skip button's visiblity. In order for a skip button to be activated, there must be
     * a View with the ID "skip_for_now" in the view.
     *
     * @param nextTextButton Boolean true if the "skip for now" button should be visible.
     */
    private void setSkipVisibility(boolean nextTextButton) {
        View skipButtonObj = findViewById(R.id.skip_for_now);
        if (skipButtonObj != null) {
            skipButtonObj.setVisibility(nextTextButton ? VISIBLE : GONE);
        }
    }

    /**
     * Sets the index of the view pager.
     * @param index The index to set the view pager to.
     */
    private void setViewPagerIndex(int index) {
        // The page being left receives onFlowHidden before the index changes. The arriving page
        // receives onFlowShown in updateScreen.
        FlowFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.onFlowHidden();
        }
        // Any index past the last page ends the flow instead of moving. With 5 pages, index 5
        // finishes using page 4, which is still current.
        if(index >= viewPager.getAdapter().getCount()) {
            Intent results = null;
            int result = 0;

            currentFragment = getCurrentFragment();
            // Unlike advance, a page implementing both providers supplies both its intent and its
            // position.
            if (currentFragment instanceof IntentProvider || currentFragment instanceof PositionProvider) {
                if (currentFragment instanceof IntentProvider) {
                    results = ((IntentProvider) currentFragment).getIntent();
                }
                if (currentFragment instanceof PositionProvider) {
                    result = ((PositionProvider) currentFragment).getPosition();
                }
            }

            // Requires flowListener to be set before the last page is passed.
            flowListener.finishFlow(result, results);  // all fragments completed.
            return;
        }
        // The listener and the screen update run only after the index has moved, so they see the
        // new page.
        viewPager.setCurrentItem(index);
        if (screenChangeListener != null) {
            screenChangeListener.onScreenChanged();
        }
        updateScreen();
    }

    /**
     * Sets the Listener to receive notifications when the back listener should be disabled or
     * enabled depending on the current fragment.
     * @param disableBackListener The listener to notify.
     */
    public void setDisableBackListener(DisableBackListener disableBackListener) {
        this.disableBackListener = disableBackListener;
    }

    /**
     * Sets a flag indicating that no updates should be performed on the next button when
     * it would normally pick up a change from the active fragment.
     * <p>
     *     This flag will be active until this method is called again to deactivate it.
     * </p>
     * @param disableNextUpdate Boolean true if the button should not be updated until it is
     *                          re-enabled.
     */
    public void setDisableNextButtonUpdate(boolean disableNextUpdate) {
        this.disableNextUpdate = disableNextUpdate;
        // Turning the flag off reapplies the current page's button text at once, since changes
        // made while it was on were dropped.
        if (!disableNextUpdate && getCurrentFragment() != null) {
            setButtonText(getCurrentFragment().getButtonTextResId());
        }
    }

    /**
     * Sets the flow listener that enables fragments to pass information back to the listening
     * activity.
     * <p>
     *     All fragments hosted by this view will have the flow callbacks set, which they can use
     *     to get the latest copy of the data.
     * </p>
     * @param flowListener The flow listener instance provided by the parent activity.
     */
    public void setFlowListener(FlowListener flowListener) {
        this.flowListener = flowListener;
        // A new callbacks object is built on each call. Pages are only given it when they are next
        // shown, or here for the current page.
        flowCallbacks = new FlowCallbacks() {
            @Override
            public Object getFlowData() {
                return UserFlowView.this.flowListener.getFlowData();
            }

            @Override
            public void goToScreen(int screenIndex) {
                // A direct jump drops any active page range.
                pageRange = null;
                setViewPagerIndex(screenIndex);
            }

            @Override
            public void setPageRange(int startRange, int endRange) {
                // Start is also used as end, so the range is a single page. For example,
                // setPageRange(3, 7) shows page 3, and the next move either way goes to 7.
                setPageRangeWithReturn(startRange, startRange, endRange);
            }

            @Override
            public void setPageRangeWithReturn(int startRange, int endRange, int returnPoint) {
                if (startRange > endRange) {
                    throw new IllegalArgumentException(
                            "The start screen can't be after the end screen.");
                }
                // With no adapter the call is ignored and no range is set.
                if (viewPager.getAdapter() == null) return;
                int maxIndex = viewPager.getAdapter().getCount();
                // Only upper bounds are checked. An index equal to the page count is accepted and
                // finishes the flow when reached.
                if (startRange > maxIndex || endRange > maxIndex || returnPoint > maxIndex) {
                    throw new IndexOutOfBoundsException(
                            "One or more of the page indexes given were out of bounds: " +
                                    "start screen, end screen, return screen");
                }
                pageRange = new FlowItem(startRange, endRange, returnPoint);
                setViewPagerIndex(startRange);
            }

            @Override
            public void setHeader(Object headerString) {
                UserFlowView.this.setHeader(headerString);
            }

            @Override
            public void setNextEnabled(boolean nextEnabled) {
                setNextButtonEnabled(nextEnabled);
            }

            @Override
            public void goBack() {
                // Moves forward one page without consulting canAdvance. It can still finish the
                // flow if the page's prerequisites are met.
                advance(false);
            }

            @Override
            public void setButtonText2(int stringResourceId) {
                UserFlowView.this.setButtonText(stringResourceId);
            }

            @Override
            public void setBackDisabled(boolean disableBack) {
                if(disableBackListener != null) {
                    disableBackListener.onBackDisabledChanged(disableBack);
                }
            }

            @Override
            public void goNext() {
                // Takes the same gated path as the next button.
                advance(true);
            }

            @Override
            public void refreshSubtitle() {
                FlowFragment fragment = getCurrentFragment();
                if (fragment != null) {
                    setHeader(fragment.getTitleResId());
                    setSubtitleText(fragment.getSubtitleResId());
                }
            }
        };
        // The current page may not have started yet, so onFlowShown waits for its ON_START. The
        // observer then removes itself, so it fires once.
        FlowFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.setFlowListener(flowCallbacks);
            // notify the current fragment once it has started, then stop observing it.
            currentFragment.getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_START)
                protected void onCreateFlowScreen() {
                    FlowFragment currentFragment = getCurrentFragment();
                    if (currentFragment != null) {
                        currentFragment.onFlowShown();
                        currentFragment.getLifecycle().removeObserver(this);
                    }
                }
            });
        }
    }

    /**
     * Sets the listener that will be called when the current screen changes.
     * @param screenChangeListener The listener to notify.
     */
    public void setScreenChangeListener(ScreenChangeListener screenChangeListener) {
        this.screenChangeListener = screenChangeListener;
    }

    /**
     * Used internally by class methods to setup the UI the first time its inflated.
     */
    protected void initViews(Context context) {
        LayoutInflater inflater
                = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater, the layout, the pager lookup and the click listeners are all
        // skipped.
        if (inflater != null) {
            // Subclasses choose the layout through getLayoutId. This runs from the constructor, so
            // an override must not rely on subclass fields.
            inflater.inflate(getLayoutId(), this);
            viewPager = findViewById(R.id.flow_view_pager);
            bindClickListeners();
        }

        // Only an AppCompatActivity context gets onStart and onStop forwarded. Other contexts get
        // no lifecycle calls.
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).getLifecycle().addObserver(this);
        }
    }

    /**
     * Used internally to set the adapter to use for the inner CustomViewPager.
     * @param adapter The adapter to use in this UserFlowView.
     * @param forwardPosition The position to start the viewpager on first.
     */
    public void setFragmentAdapter(FragmentStatePagerAdapter adapter, int forwardPosition) {
        viewPager.setAdapter(adapter);
        // This sets the index directly, so no page is told it was left and the screen-change
        // listener does not fire. updateScreen still runs.
        viewPager.setCurrentItem(forwardPosition);
        updateScreen();
    }

    /**
     * Internal method that should update the header text when invoked by an instance.
     * <p>
     *     The object will be a Integer corresponding to a string resource ID.
     * </p>
     * @param headerStringResId The Object, an Integer corresponding to a string resource, that
     *                          should be set as the header text.
     */
    protected void setHeader(Object headerStringResId) {
        // A layout that uses this base version needs a flow_header_text view.
        TextView headerText = findViewById(R.id.flow_header_text);
        if (headerStringResId instanceof Integer) {
            Integer headerTextRes = (Integer)headerStringResId;
            String headerTextValue;
            // A resource ID of 0 means no header, so the view is cleared and hidden.
            if (headerTextRes != 0) {
                headerText.setVisibility(View.VISIBLE);
                headerTextValue = getContext().getString(headerTextRes);
            } else {
                headerText.setVisibility(View.GONE);
                headerTextValue = "";
            }
            headerText.setText(headerTextValue);
        } else {
            throw new IllegalArgumentException(
                    "By default, only string resources should be passed into the header.");
        }
    }

    /**
     * Overridable function for updating the subtitle text beneath the header.
     * @param subtitleTextResId The string resource ID for the text that follows the header string.
     */
    protected void setSubtitleText(Integer subtitleTextResId) {
        // do nothing unless overridden
    }

    /**
     * Gets the layout ID for the flow view.
     *
     * @return The layout resource of the flow that this instance uses.
     */
    protected int getLayoutId() {
        return R.layout.view_user_flow;
    }

    /**
     * Handles the button states. Does nothing by default; inheriting layouts override this
     * method to update their own next button.
     * @param enabled Boolean true if the button should be enabled, and false if the button should
     *                be disabled.
     */
    protected void setNextButtonEnabled(boolean enabled) {
        // if there is not an implementing class that handles this, then there is no expectation
        // to handle it.
    }

    /**
     * Call to move the UserFlowview to the last page.
     */
    public void goToLastPage() {
        if (viewPager.getAdapter() != null) {
            pageRange = null;
            // Moves onto the last page, not past it, so this call alone does not finish the flow.
            setViewPagerIndex(viewPager.getAdapter().getCount() - 1);
        }
    }

    /**
     * Call to move the UserFlowView to the given page.
     * @param page The page to go to.
     */
    public void goToPage(int page) {
        pageRange = null;
        setViewPagerIndex(page);
    }

    public boolean goBack() {
        int currentIndex = viewPager.getCurrentItem();
        // At page 0, back is refused unless a range is active. In that case stepping before the
        // range start leads to its return point. The return value tells the host whether back was
        // handled.
        if ( currentIndex != 0 || pageRange != null) {
            shiftPage(-1);
            return true;
        }
        return false;
    }

    /**
     * Notifies the current fragment that the flow has been cleared, if a flow listener is set.
     */
    public void notifyFragmentReset() {
        // The reset is only sent once a flow listener has been set.
        if (flowListener != null) {
            FlowFragment currentFragment;
            currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                currentFragment.onFlowCleared();
            }
        }
    }

    /**
     * Notifies the UserFlowView that it should update with data from the current fragment.
     * <p>
     *     This will update the header text, button text and other details that are
     *     dependent on the current screen and data provided by {@link FlowFragment}.
     * </p>
     */
    public void refresh() {
        updateScreen();
    }

    /**
     * @return The zero-indexed page the UserFlowView is currently on.
     */
    public int getCurrentIndex() {
        return viewPager.getCurrentItem();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            case R.id.flow_next_button:
                advance(true);
                break;
            case R.id.skip_for_now:
                // Skip clears the page's validation and then moves one page on, without consulting
                // canAdvance or the finish check.
                finishCurrentFragment();
                shiftPage(1);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if(state instanceof Bundle)  {
            Bundle viewState = (Bundle) state;
            // Keys must match onSaveInstanceState. The parent's state is unwrapped before this
            // view's own fields are read.
            super.onRestoreInstanceState(viewState.getParcelable("super_state"));
            disableNextUpdate = viewState.getBoolean("button_update_disabled");
            // A saved state without a range leaves the current pageRange unchanged.
            if (viewState.containsKey("range_state")) {
                pageRange = viewState.getParcelable("range_state");
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle savedState = new Bundle();
        savedState.putParcelable("super_state", super.onSaveInstanceState());
        savedState.putBoolean("button_update_disabled", disableNextUpdate);
        // The range is stored only when one is active.
        if (pageRange != null) {
            savedState.putParcelable("range_state", pageRange);
        }
        return savedState;
    }

    /**
     * Event handler that is activated when the hosting activity is started.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onStart() {
        FlowFragment currentFragment = getCurrentFragment();
        // Only a page that is already at least STARTED is notified here.
        if (currentFragment != null && currentFragment.getLifecycle().getCurrentState().isAtLeast(
                Lifecycle.State.STARTED)) {
            // this fragment should be shown again to the user.
            currentFragment.onFlowShown();
        }
    }

    /**
     * Event handler activated when the hosting activity is stopped.
     * <p>
     *     This enables fragments to update resources that are not used while the user is on
     *     another activity/view.
     * </p>
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    protected void onStop() {
        FlowFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            // Stopping the activity sends the page the same onFlowHidden call it gets when
            // navigated away from.
            currentFragment.onFlowHidden();
        }
    }
}
