/*
 * Shows a flow page's header as an activity card instead of plain text: setHeader fills the card's
 * name, image and text colour from an Activity, or shows a blank "new activity" card for other
 * non-Integer data, while subtitle and next-button state also go to the card and button. The base
 * constructors call initViews, so both fields are assigned during super(); they carry no
 * initialisers, which keeps those values from being reset once super() returns.
 */
package tended.tended.utils.flowview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import tended.tended.R;
import tended.tended.pojos.activities.Activity;
import tended.tended.utils.ActivityCardView;

public class CreateAmendActivityUserFlowView extends UserFlowView {

    private ActivityCardView activityHeaderCard;
    private Button nextButton;

    public CreateAmendActivityUserFlowView(Context context) {
        super(context);
    }

    public CreateAmendActivityUserFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAmendActivityUserFlowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        // Looked up only after super.initViews has inflated getLayoutId() into this view and set
        // up the pager and click listeners.
        activityHeaderCard = findViewById(R.id.activityFlowHeaderCard);
        nextButton = findViewById(R.id.flow_next_button);
    }

    @Override
    protected void setHeader(Object headerData) {
        // updateScreen passes each page's title resource ID here on every screen change; ignoring
        // it keeps the card showing the Activity data set earlier.
        if (headerData instanceof Integer) {
            // do nothing; string resource headers are not shown on this view.
        } else if (headerData instanceof Activity) {
            Activity currentActivity = (Activity) headerData;
            // An activity with no name yet gets the "new activity" label.
            if (currentActivity.getName() != null) {
                activityHeaderCard.setNameText(currentActivity.getName());
            } else {
                activityHeaderCard.setNameText(getResources().getString(R.string.new_activity));
            }
            activityHeaderCard.setImage(currentActivity.getImage());
            // if default image is being used, change text color for better readability
            if (currentActivity.getImage() == null) {
                activityHeaderCard.setTextColour(R.color.text_very_dark_grey);
            } else {
                activityHeaderCard.setTextColour(R.color.white);
            }
        } else {
            // set create new activity, set default image and set text color
            activityHeaderCard.setNameText(getResources().getString(R.string.new_activity));
            activityHeaderCard.setTextColour(R.color.text_very_dark_grey);
            activityHeaderCard.setImage(null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.create_activity_user_flow_view;
    }

    @Override
    protected void setNextButtonEnabled(boolean enabled) {
        // Only the background changes; clicks still reach advance(true), which checks the current
        // fragment's isSelected before moving on.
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
        // Null clears the card's subtitle rather than leaving the previous page's text.
        if (subtitleTextResId == null) {
            activityHeaderCard.setSubtitle(null);
        } else {
            activityHeaderCard.setSubtitle(getResources().getString(subtitleTextResId));
        }
    }
}
