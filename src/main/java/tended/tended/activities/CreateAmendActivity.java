/*
 * Drives a multi-page flow for creating or amending an activity, with the pages and the activity
 * data held by an ActivityFlowViewModel. On creation it may load an existing activity or a default
 * one by id from the launching intent and jump to a page. The data survives recreation under
 * "builder_key". When the flow finishes, the view model validates the data. The outcome finishes
 * the screen with a result code, shows a toast, or opens EnableLiveAudioDialog, whose callbacks
 * either save again with checks overridden or open the microphone permission page for editing.
 */
package tended.tended.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import javax.inject.Inject;

import app.account.viewmodels.ActivityFlowViewModel;
import app.activity.create.EnableLiveAudioDialog;
import app.di.ComponentMarker;
import app.signup.MicPermissionFragment;

import tended.tended.R;
import tended.tended.pojos.activities.ActivityData;
import tended.tended.pojos.activities.Activity;
import tended.tended.utils.EditLauncher;
import tended.tended.utils.flowview.CreateAmendActivityUserFlowView;

@ComponentMarker
public class CreateAmendActivity extends BaseFlowActivity implements EnableLiveAudioDialog.EnableLiveAudioListener {

    private CreateAmendActivityUserFlowView userFlowView;
    private ActivityFlowViewModel viewModel;

    @Inject ViewModelProvider.Factory viewModelFactory;

    /**
     * Validation is asynchronous, so the returned LiveData is observed. The observer unregisters
     * itself on its first value, so one save request acts once even if the data emits again.
     * extraData is passed on unchanged to onSaveStatus to pick the result code; the validation
     * value only picks the branch.
     */
    private void saveActivity(final int extraData, boolean overrideChecks) {
        // Setup a live listener so we can determine when the check has finished
        final LiveData<Integer> liveData = viewModel.validate(extraData, overrideChecks);
        liveData.observe(this, new Observer<Integer>() {

            @Override
            public void onChanged(Integer value) {
                liveData.removeObserver(this);
                // Show a toast instead of finishing if we are unable to activate
                switch (value) {
                    // Only 0 lets the save finish the screen; 1 and 2 stop it with a message, 3
                    // opens the dialog, and any other value does nothing, leaving the flow open.
                    case 0:
                        onSaveStatus(extraData);
                        break;
                    case 1:
                        showToast(R.string.activity_start_ble_disconnected);
                        break;
                    case 2:
                        showToast(R.string.activity_start_no_contacts);
                        break;
                    case 3:
                        showEnableLiveAudioDialog();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    /**
     * Maps the flow result to the activity result: 0 finishes with 12, 1 with 13, and any other
     * value, e.g. 5, falls through to 0.
     */
    private void onSaveStatus(int status) {
        switch (status) {
            case 0:
                finishWithResult(12);
                return;
            case 1:
                finishWithResult(13);
                return;
        }
        finishWithResult(0);
    }

    /**
     * Posted through runOnUiThread so it also works when called off the main thread.
     */
    private void showToast(final int textRes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CreateAmendActivity.this, textRes, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showEnableLiveAudioDialog() {
        EnableLiveAudioDialog dialog = new EnableLiveAudioDialog();
        dialog.show(getSupportFragmentManager(), "EnableLiveAudioDialogFragment");
    }

    /**
     * The view model's ActivityData is what onSaveInstanceState persists.
     */
    @Override
    public Object getFlowData() {
        return viewModel.getActivityData();
    }

    /**
     * Does not finish directly; the result is held until validation reports 0.
     */
    @Override
    public void finishFlow(int result, Intent data) {
        saveActivity(result, false);
    }

    /**
     * Saves with overrideChecks true and result 0, so if validation then reports 0 the screen
     * finishes with code 12.
     */
    @Override
    public void onContinueAnyway(boolean notifyContacts) {
        if (notifyContacts) {
            viewModel.endSession();
        }
        saveActivity(0,true);
    }

    @Override
    public void onReviewSettings() {
        EditLauncher.startEdit(MicPermissionFragment.class, this);
    }

    /**
     * Default back handling runs when the current page is the view model's last fragment or when
     * the flow view cannot step back; otherwise goBack has already moved one page back.
     */
    @Override
    public void onBackPressed() {
        if (viewModel.isLastFragment(userFlowView.getCurrentIndex()) || !userFlowView.goBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create);

        userFlowView = findViewById(R.id.activity_flow_view);
        // Fragments are loaded before the pager is set up, because FlowPagerAdapter takes its
        // count and pages from the view model.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(ActivityFlowViewModel.class);
        viewModel.loadFragments();

        // Saved data is put into the view model before the pager is built, so the pages see the
        // restored state.
        boolean isFirstLoad = savedInstanceState == null;
        if (!isFirstLoad) {
            ActivityData data = savedInstanceState.getParcelable("builder_key");

            if (data != null) {
                viewModel.setActivityData(data);
            }
        }

        setupFlowView(savedInstanceState, userFlowView, new FlowPagerAdapter(getSupportFragmentManager()));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // -1 marks an absent id; activity_id takes precedence over default_id when both are
            // present.
            int activityId = extras.getInt("activity_id", -1);
            int defaultActivityId = extras.getInt("default_id", -1);
            if (activityId != -1) {
                final LiveData<Activity> activityLiveData = viewModel.loadActivity(activityId, isFirstLoad);
                // Refreshes the flow view once, on the first loaded value, then stops observing.
                activityLiveData.observe(this, new Observer<Activity>() {
                    @Override
                    public void onChanged(Activity activity) {
                        activityLiveData.removeObserver(this);
                        userFlowView.refresh();
                    }
                });

                // The jump is skipped on recreation, when setupFlowView has been given the saved
                // state.
                if (isFirstLoad) {
                    userFlowView.goToLastPage();
                }
            } else if (defaultActivityId != -1) {
                final LiveData<Activity> activityLiveData = viewModel.loadDefaultActivity(defaultActivityId, isFirstLoad);
                activityLiveData.observe(this, new Observer<Activity>() {
                    @Override
                    public void onChanged(Activity activity) {
                        activityLiveData.removeObserver(this);
                        userFlowView.refresh();
                    }
                });

                if (isFirstLoad) {
                    userFlowView.goToPage(8);
                }
            }
        }

        setupToolbar(R.id.master_toolbar);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the same key onCreate reads back; flow data that is not an ActivityData is
        // not saved.
        if (getFlowData() != null && getFlowData() instanceof ActivityData) {
            outState.putParcelable("builder_key", (ActivityData) getFlowData());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Count and pages come entirely from the view model; a FragmentStatePagerAdapter can destroy
     * off-screen fragments and call getItem again for them.
     */
    private class FlowPagerAdapter extends FragmentStatePagerAdapter {

        FlowPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override public int getCount() {
            return viewModel.getFragmentCount();
        }

        @Override public Fragment getItem(int position) {
            return viewModel.getFragment(position);
        }
    }
}
