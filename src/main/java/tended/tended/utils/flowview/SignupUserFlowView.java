package tended.tended.utils.flowview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tended.tended.R;

/**
 * The implementation of {@link UserFlowView} that shows during the signup process.
 * <p>
 *     The text that is passed to this type of view, either in setHeader or the fragment's
 *     getTitleResId, should be in the form of a string resource ID.
 * </p>
 */
public class SignupUserFlowView extends UserFlowView {

    private Button nextButton;
    private TextView subtitleView;

    public SignupUserFlowView(Context context) {
        super(context);
    }

    public SignupUserFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignupUserFlowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Headers go through the base setHeader, which needs a flow_header_text view in this layout.
     * This view only tracks the button and the subtitle.
     */
    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        nextButton = findViewById(R.id.flow_next_button);
        TextView titleView = findViewById(R.id.titleTextView);
        subtitleView = findViewById(R.id.subtitleTextView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.signup_user_flow_view;
    }

    @Override
    protected void setNextButtonEnabled(boolean enabled) {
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
        // Both null and 0 mean no subtitle. The view is then removed from layout, not just left
        // blank.
        if (subtitleTextResId == null || subtitleTextResId == 0) {
            subtitleView.setText("");
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setText(getResources().getString(subtitleTextResId));
            subtitleView.setVisibility(View.VISIBLE);
        }
    }
}
