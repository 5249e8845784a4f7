/*
 * Shows a flow page's header and subtitle as two plain text views, resolving both from string
 * resource IDs. Header data must be an Integer, as in the base class, and the next button's
 * enabled state is shown only through its background drawable.
 */
package tended.tended.utils.flowview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import tended.tended.R;

/**
 * A type of {@link UserFlowView} that has a header and subtitle under it.
 * <p>
 *     The text that is passed to this type of view, either in setHeader or the fragment's
 *     getTitleResId, should be in the form of a string resource ID.
 * </p>
 */
public class HeaderSubtitleUserFlowView extends UserFlowView {

    private Button nextButton;
    private TextView titleView;
    private TextView subtitleView;

    public HeaderSubtitleUserFlowView(Context context) {
        super(context);
    }

    public HeaderSubtitleUserFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderSubtitleUserFlowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        nextButton = findViewById(R.id.flow_next_button);
        // Both views come from header_subtitle_user_flow_view, inflated by super.initViews before
        // these lookups.
        titleView = findViewById(R.id.titleTextView);
        subtitleView = findViewById(R.id.subtitleTextView);
    }

    @Override
    protected void setHeader(Object headerData) {
        // Unlike the base setHeader, this never hides the title view; the resource text replaces
        // whatever the previous page showed.
        if (headerData instanceof Integer) {
            titleView.setText(getContext().getString((Integer)headerData));
        } else {
            // Any non-Integer, including null or an Activity passed through
            // FlowCallbacks.setHeader, stops here.
            throw new IllegalArgumentException(
                    "By default, only string resources should be passed into the header.");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.header_subtitle_user_flow_view;
    }

    @Override
    protected void setNextButtonEnabled(boolean enabled) {
        // Clicks still reach advance(true), which checks the current fragment's isSelected.
        if (enabled) {
            nextButton.setBackground(getResources()
                    .getDrawable(R.drawable.button_background_enabled));
        } else {
            nextButton.setBackground(getResources()
                    .getDrawable(R.drawable.button_background_disabled));
        }
    }

    @Override
    protected void setSubtitleText(Integer subtitleTextResId) {
        // Null empties the subtitle but leaves the view visible, so its space stays in the layout.
        if (subtitleTextResId != null) {
            subtitleView.setText(getResources().getString(subtitleTextResId));
        } else {
            subtitleView.setText("");
        }
    }
}
