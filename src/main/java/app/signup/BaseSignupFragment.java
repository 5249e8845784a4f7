/*
 * Base for signup steps that can also edit an existing profile. onCreateView obtains a
 * ProfileViewModel only in edit mode, subclasses store the loaded profile with setPendingValue,
 * and submitAnswer routes the save through the subclass's SaveHandler. Without a view model,
 * submitAnswer returns false and the subclass writes flow data itself.
 */
package app.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import app.flow.FlowFragment;
import app.activity.sos.TextFormatter;
import app.account.viewmodels.ProfileViewModel;

import tended.tended.activities.SingleEditActivity;

abstract class BaseSignupFragment extends FlowFragment {

    /**
     * Read by onCreateView in edit mode to build the ProfileViewModel; BaseFieldSetter writes it.
     */
    ViewModelProvider.Factory viewModelFactory;

    interface SaveHandler {
        LiveData<Boolean> saveAnswer(Object userProfile);
    }

    private ProfileViewModel viewModel;

    /**
     * Profile loaded from the view model; submitAnswer starts no save until it is set.
     */
    private Object pendingValue;

    boolean hasViewModel() {
        return viewModel != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (SingleEditActivity.isEditMode(getArguments())) {
            viewModel = ViewModelProviders.of(this, viewModelFactory).get(ProfileViewModel.class);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Returns true when the value is present; otherwise it ticks the given checkbox as a side
     * effect and returns false.
     */
    boolean isFieldValidOrNa(String value, CheckBox checkBox) {
        if (TextFormatter.isPresent(value)) {
            return true;
        }
        checkBox.setChecked(true);
        return false;
    }

    // In edit mode the answer is saved through the view model; returns true when that path is taken.
    boolean submitAnswer(SaveHandler handler) {

        if (viewModel == null) {
            return false;
        }

        if (pendingValue != null && flowListener != null) {

            handler.saveAnswer(pendingValue).observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    if (aBoolean) {
                        flowListener.goBack();
                    }
                }
            });
        }

        // Returns true whenever a view model exists, even when no save was started, so callers
        // skip their own flow-data path.
        return true;
    }

    void setPendingValue(Object pendingValue) {
        this.pendingValue = pendingValue;
    }

    ProfileViewModel getViewModel() {
        return viewModel;
    }
}
