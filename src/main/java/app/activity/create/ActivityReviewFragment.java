/*
 * Final review page of the activity-creation flow. onFlowShown builds the Activity from the flow
 * data, fills each summary card and refills the contact list. Tapping a card asks the flow
 * listener for the page range that edits that setting. Contacts go into activityContacts, which
 * the TwoLineAdapter reads. A DataSetObserver turns the adapter's change notice into a rebuild of
 * plain LinearLayout rows in refreshContactList. getPosition returns 1 only while the save
 * button's goBack call runs, and 0 otherwise.
 */
package app.activity.create;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;

import app.callbacks.PositionProvider;
import app.di.ComponentMarker;
import app.auth.EmergencyContact;
import app.flow.FlowFragment;
import app.activity.sos.TimeFormatter;
import app.account.viewmodels.ActivityViewModel;

import tended.tended.R;
import tended.tended.pojos.activities.Activity;
import tended.tended.pojos.activities.ActivityData;
import tended.tended.utils.TwoLineAdapter;

@ComponentMarker
public class ActivityReviewFragment extends FlowFragment implements PositionProvider, View.OnClickListener  {

    private ActivityViewModel viewModel;
    private TextView noContactsText;
    private ImageView noContactsImage;
    private LinearLayout emergencyContactsList;
    /**
     * Refilled in place by onFlowShown and given to the adapter when it is constructed in
     * onCreateView.
     */
    private ArrayList<EmergencyContact> activityContacts = new ArrayList<>();
    private TwoLineAdapter adapter;
    /**
     * Set to 1 only during the goBack call made by the save button; getPosition returns it.
     */
    private int saving = 0;

    ViewModelProvider.Factory viewModelFactory;

    /**
     * Rebuilds the rows by hand, inflating one fresh view per adapter item with no recycling.
     */
    private void refreshContactList() {
        // Returns early when onCreateView did not find the list, for example before the view
        // exists.
        if(emergencyContactsList == null) return;
        // Keep the first child, replace the contact rows after it
        if(emergencyContactsList.getChildCount() > 0) {
            // With four children (the first plus three rows), this is removeViews(1, 3), which
            // leaves only the first child.
            emergencyContactsList.removeViews(1, emergencyContactsList.getChildCount() - 1);
        }
        // With no contacts, the empty-state text and image are shown instead of rows.
        if(adapter.getCount() == 0) {
            noContactsText.setVisibility(View.VISIBLE);
            noContactsImage.setVisibility(View.VISIBLE);
        } else {
            noContactsText.setVisibility(View.GONE);
            noContactsImage.setVisibility(View.GONE);
            for (int i = 0; i < adapter.getCount(); i++) {
                emergencyContactsList.addView(adapter.getView(i, null, emergencyContactsList));
            }
        }
    }

    /**
     * The ids are expected to exist under parent; the result of findViewById is returned as
     * AppCompatTextView.
     */
    private AppCompatTextView findTextView(int viewId, View parent) {
        return parent.findViewById(viewId);
    }

    @Override
    public int getButtonTextResId() {
        return R.string.start_activity;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_create_activity_review;
    }

    @Override
    public Integer getSubtitleResId() {
        return R.string.review_details;
    }

    @Override
    public int getTitleResId() {
        return R.string.activity_review;
    }

    @Override
    public boolean allScanPrerequisitesMet() {
        return true;
    }

    /**
     * Returns early without a view, context, listener or activity name, which leaves whatever was
     * displayed before on screen.
     */
    @Override
    public void onFlowShown() {
        final View v = getView();
        if (v == null || getContext() == null) {
            return;
        }

        if(flowListener == null) return;

        Activity activity = ((ActivityData)flowListener.getFlowData()).buildActivity(Activity.class);
        if(activity.getName() == null) return;
        flowListener.setHeader(activity);

        //Show in Review List
        findTextView(R.id.reviewActivityNameText, v)
                .setText(activity.getName());

        if (activity.getImportantInfo() != null) {
            findTextView(R.id.reviewSettingsNotesText, v)
                    .setText(activity.getImportantInfo());
        } else {
            findTextView(R.id.reviewSettingsNotesText, v).setText(R.string.none);
        }

        // Check-in reads as disabled when it is switched off or has no frequency. The auto
        // check-in card is hidden in that case and shown again otherwise.
        if (!activity.getCheckInEnabled() || activity.getCheckInFrequency() == null) {
            //Show as disabled if it was disabled
            findTextView(R.id.reviewSettingsCheckInFrequencyText, v).setText(R.string.disabled);
            v.findViewById(R.id.reviewSettingsAutoCheckInCard).setVisibility(View.GONE);
        } else {
            //Show as the frequency if it was enabled
            findTextView(R.id.reviewSettingsCheckInFrequencyText, v).setText(
                    TimeFormatter.formatPluralTime(
                            activity.getCheckInFrequency(), getContext()));
            v.findViewById(R.id.reviewSettingsAutoCheckInCard).setVisibility(View.VISIBLE);
        }
        // The auto check-in flag can be null, and null is treated as disabled.
        if (activity.getAutoCheckInEnabled() == null || !activity.getAutoCheckInEnabled()) {
            findTextView(R.id.reviewSettingsAutoCheckInText, v).setText(R.string.disabled);
        } else {
            findTextView(R.id.reviewSettingsAutoCheckInText, v).setText(R.string.enabled);
        }
        if (activity.getFallDetectionEnabled()) {
            findTextView(R.id.reviewSettingsFallEnabledText, v).setText(R.string.enabled);
        } else {
            findTextView(R.id.reviewSettingsFallEnabledText, v).setText(R.string.disabled);
        }
        // Motion detection reads as disabled when it is switched off or has no no-move time;
        // otherwise that time is shown in words.
        if (!activity.getMoveDetectionEnabled() || activity.getNoMoveTime() == null) {
            findTextView(R.id.reviewSettingsMotionDetectorText, v).setText(R.string.disabled);
        } else {
            findTextView(R.id.reviewSettingsMotionDetectorText, v).setText(
                    TimeFormatter.formatPluralTime(activity.getNoMoveTime(), getContext()));
        }

        // Clear, refill, then notify. The notify call reaches the registered observer, which runs
        // refreshContactList.
        activityContacts.clear();
        activityContacts.addAll(activity.getItems());
        adapter.notifyDataSetChanged();

        // Next is only allowed when the built activity has at least one contact.
        flowListener.setNextEnabled(!activityContacts.isEmpty());

        // For an activity the view model reports as already selected, the separate save button is
        // hidden and the second flow button is relabelled to save settings.
        if (viewModel != null && viewModel.isActivitySelected(activity)) {
            v.findViewById(R.id.saveCustomSettingsButton).setVisibility(View.GONE);
            flowListener.setButtonText2(R.string.save_settings);
        }
    }

    @Override
    public void onFlowCleared() {
        // Reattaches the current listener after the flow is cleared.
        attachFlowListener(flowListener);
    }

    @Override
    public int getPosition() {
        return saving;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        // The adapter and the views that refreshContactList uses are only set up when there is a
        // view and a host activity.
        if (v != null && getActivity() != null) {
            adapter = new TwoLineAdapter(getActivity(), activityContacts,
                    R.layout.cardview_contact_review_list,
                    R.id.contactNameText, R.id.contactNumberText, false);

            emergencyContactsList = v.findViewById(R.id.reviewEmergencyContactsList);
            noContactsImage = v.findViewById(R.id.activity_disabled_no_contacts_imageView);
            noContactsText = v.findViewById(R.id.activity_disabled_no_contacts_textView);

            // Bridges adapter changes to the hand-built LinearLayout, which does not observe the
            // adapter by itself.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    refreshContactList();
                }
            });

            v.findViewById(R.id.reviewActivityNameCard).setOnClickListener(this);
            v.findViewById(R.id.reviewActivityImageCard).setOnClickListener(this);

            v.findViewById(R.id.reviewSettingsFallCard).setOnClickListener(this);
            v.findViewById(R.id.reviewSettingsCheckInCard).setOnClickListener(this);
            v.findViewById(R.id.reviewSettingsAutoCheckInCard).setOnClickListener(this);

            v.findViewById(R.id.reviewSettingsMotionDetectorCard).setOnClickListener(this);
            v.findViewById(R.id.reviewSettingsNotesCard).setOnClickListener(this);

            v.findViewById(R.id.reviewEmergencyContactsList).setOnClickListener(this);
            v.findViewById(R.id.reviewSettingsEditContactsIcon).setOnClickListener(this);
            v.findViewById(R.id.reviewEmergencyContactsTitle).setOnClickListener(this);

            v.findViewById(R.id.saveCustomSettingsButton).setOnClickListener(this);
        }

        // Unlike the contacts page, the view model is obtained in onCreateView, so it is null
        // until the view is first created; onFlowShown checks for that.
        viewModel = ViewModelProviders.of(this, viewModelFactory)
                .get(ActivityViewModel.class);

        return v;
    }

    /**
     * Always true here. Moving on is gated by setNextEnabled in onFlowShown instead.
     */
    @Override
    public boolean isSelected() {
        return true;
    }

    /**
     * Each card hands the listener a page range; all ranges end at 10. Check-in and motion
     * detection use the variant with a return argument, for example (2, 4, 10) for check-in.
     */
    @Override
    public void onClick(View v) {
        if(flowListener == null) return;
        switch(v.getId()) {
            case R.id.reviewActivityNameCard:
                flowListener.setPageRange(0, 10);
                break;
            case R.id.reviewActivityImageCard:
                flowListener.setPageRange(1, 10);
                break;
            case R.id.reviewSettingsCheckInCard:
                flowListener.setPageRangeWithReturn(2, 4, 10);
                break;
            case R.id.reviewSettingsAutoCheckInCard:
                flowListener.setPageRange(4, 10);
                break;
            case R.id.reviewSettingsFallCard:
                flowListener.setPageRange(5, 10);
                break;
            case R.id.reviewSettingsMotionDetectorCard:
                flowListener.setPageRangeWithReturn(6, 7, 10);
                break;
            case R.id.reviewSettingsNotesCard:
                flowListener.setPageRange(8, 10);
                break;
            case R.id.reviewSettingsEditContactsIcon:
            // All three contact views open the same range, (9, 10).
            case R.id.reviewEmergencyContactsList:
            case R.id.reviewEmergencyContactsTitle:
                flowListener.setPageRange(9, 10);
                break;
            case R.id.saveCustomSettingsButton:
                // getPosition() reports 1 only while going back from here
                saving = 1;
                flowListener.goBack();
                // Reset straight after goBack, so any later getPosition call returns 0 again.
                saving = 0;
                break;
        }
    }
}
