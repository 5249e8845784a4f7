/*
 * Yes/no step for microphone permission built on RadioChoiceFragment. Choosing yes goes through
 * permissionGate.requestAudioPermission, and setMicPermission stores the answer: in edit mode as
 * the PreferenceViewModel's remember-me flag, otherwise as the builder's notifications flag.
 * Permission results arrive in onRequestPermissionsResult, which records a grant and goes back, or
 * offers the app settings page after a denial the system will not ask about again.
 */
package app.signup;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import app.auth.RegistrationRequest;
import app.di.ComponentMarker;
import app.flow.RadioChoiceFragment;
import app.activity.sos.PermissionChecker;
import app.account.viewmodels.PreferenceViewModel;

import tended.tended.R;
import tended.tended.activities.SingleEditActivity;
import tended.tended.utils.flowview.UserFlowView;

@ComponentMarker
public class MicPermissionFragment extends RadioChoiceFragment {

    /**
     * Non-null only in edit mode; setMicPermission uses it to decide where the answer is stored.
     */
    private PreferenceViewModel viewModel;

    PermissionChecker permissionGate;

    ViewModelProvider.Factory viewModelFactory;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_signup_mic_permission;
    }

    @Override
    public int getTitleResId() {
        return R.string.live_audio_notification_title;
    }

    @Override
    public void onFlowShown() {
        UserFlowView.FlowCallbacks localFlowListener = flowListener;
        if (localFlowListener != null) {
            // Next is enabled once any choice exists; onChoiceChanged enables it on every change.
            localFlowListener.setNextEnabled(!isNoneSelected());
        }
    }

    @Override
    protected void onChoiceChanged() {
        if (flowListener != null) {
            flowListener.setNextEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        if (SingleEditActivity.isEditMode(getArguments())) {
            // In edit mode the current remember-me preference preselects yes or no.
            viewModel = ViewModelProviders.of(this, viewModelFactory).get(PreferenceViewModel.class);
            boolean isChecked = viewModel.isRememberMe();
            setYesSelected(isChecked);
        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only results for request code 14 are handled; any other code is ignored.
        if (requestCode == 14) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (flowListener != null) {
                    // The grant is stored and the flow goes back only while a flow listener
                    // exists, since setMicPermission's signup branch reads flow data from it.
                    setMicPermission(true);
                    flowListener.goBack();
                }

            } else {
                // After a denial, false from shouldShowRequestPermissionRationale means the system
                // will not show the prompt again, so the dialog points to the app's settings page
                // instead.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    showPermissionDeniedDialog();
                }
            }
        }
    }

    private void showPermissionDeniedDialog() {

        new AlertDialog.Builder(getContext())
                .setTitle(R.string.live_audio)
                .setMessage(R.string.microphone_permission_denied)
                .setPositiveButton(R.string.goto_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI targets this app's details screen in system settings.
                        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    @Override
    public boolean isSelected() {
        if (flowListener == null) {
            return false;
        }

        // Yes stores true and returns true only when requestAudioPermission returns true;
        // otherwise false is returned and a later grant is handled in onRequestPermissionsResult.
        // No stores false and returns true at once.
        if (!isNoneSelected()) {
            if (isYesSelected()) {
                if (permissionGate.requestAudioPermission(this)) {
                    setMicPermission(true);
                    return true;
                }
            } else {
                setMicPermission(false);
                return true;
            }
            return false;
        }

        // With nothing chosen, a toast asks for a selection and the step reports false.
        Toast.makeText(getContext(), R.string.error_no_selection, Toast.LENGTH_LONG).show();
        return false;
    }

    private void setMicPermission(boolean isAllow) {
        if (viewModel != null) {
            viewModel.setRememberMe(isAllow);
        } else {
            RegistrationRequest.Builder flowData = (RegistrationRequest.Builder) flowListener.getFlowData();
            flowData.setNotifications(isAllow);
        }
    }


}
