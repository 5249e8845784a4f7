/*
 * Lets a signed-in user change their password inside a flow screen. When the flow calls
 * isSelected, the three fields are read and each is checked with InputValidators, with failures
 * shown as inline errors on the matching TextInputLayout. Only if all checks pass is a
 * PasswordChange sent through EmailViewModel. A progress dialog covers the request, and the string
 * result picks a success or an error dialog. Dismissing the success dialog is the only path that
 * calls flowListener.goBack(). The view model is obtained in onAttach, so viewModelFactory must
 * already be injected by then.
 */
package app.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.textfield.TextInputLayout;

import app.di.ComponentMarker;
import app.auth.Outcome;
import app.auth.PasswordChange;
import app.flow.FlowFragment;
import app.activity.sos.InputValidators;
import app.account.viewmodels.EmailViewModel;

import tended.tended.R;

@ComponentMarker
public class ChangePasswordFragment extends FlowFragment implements DialogInterface.OnDismissListener {

    /**
     * Package-private so ChangePasswordFragmentInjector can set it; it is read once in onAttach.
     */
    ViewModelProvider.Factory viewModelFactory;

    private EmailViewModel viewModel;
    private EditText oldPasswordField, newPasswordField, confirmPasswordField;
    private TextInputLayout currentPasswordLayout, newPasswordLayout, confirmPasswordLayout;

    /**
     * A new dialog is built for each submission, so each request shows and dismisses only its own
     * instance.
     */
    private ProgressDialog createProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.changing_password));
        return progressDialog;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_settings_change_password;
    }

    @Override
    public Integer getSubtitleResId() {
        return R.string.change_password_subtitle;
    }

    @Override
    public int getTitleResId() {
        return R.string.password;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent class inflates the layout from getLayoutResId(); if it returns null, the
        // field references stay null.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            oldPasswordField = view.findViewById(R.id.oldPasswordEditText);
            newPasswordField = view.findViewById(R.id.newPasswordEditText);
            confirmPasswordField = view.findViewById(R.id.confirmNewPasswordEditText);
            currentPasswordLayout = view.findViewById(R.id.inputLayoutCurrentPassword);
            newPasswordLayout = view.findViewById(R.id.inputLayoutNewPassword);
            confirmPasswordLayout = view.findViewById(R.id.inputLayoutConfirmNewPassword);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(EmailViewModel.class);
    }

    /**
     * Always returns false, so selecting does not itself finish the step; leaving the screen waits
     * for the success dialog to be dismissed.
     */
    @Override
    public boolean isSelected() {
        // Errors from an earlier attempt are removed first, so only the current failures stay
        // visible.
        clearErrors();
        String oldPassword = oldPasswordField.getText().toString(),
                newPassword = newPasswordField.getText().toString(),
                confirmPassword = confirmPasswordField.getText().toString();
        if (validateInputs(oldPassword, newPassword, confirmPassword)) {
            submitPasswordChange(oldPassword, newPassword);
        }
        return false;
    }

    /**
     * Only the success dialog registers this listener, so error dialogs close without leaving the
     * screen.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (flowListener != null) {
            flowListener.goBack();
        }
    }

    private void clearErrors() {
        if (currentPasswordLayout != null) {
            currentPasswordLayout.setError(null);
        }
        if (newPasswordLayout != null) {
            newPasswordLayout.setError(null);
        }
        if (confirmPasswordLayout != null) {
            confirmPasswordLayout.setError(null);
        }
    }

    private void showSuccessDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.password_updated_success)
                .setMessage(R.string.password_created_success_description)
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(this)
                .show();
    }

    private void showErrorDialog(int title, int message) {
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * The progress dialog is shown before the request and dismissed on the first result, whichever
     * branch follows.
     */
    private void submitPasswordChange(String currentPassword, String newPassword) {
        final ProgressDialog progressDialog = createProgressDialog();
        progressDialog.show();
        // The fragment itself is the lifecycle owner, so results stop arriving once it is
        // destroyed.
        viewModel.changePassword(new PasswordChange(currentPassword, newPassword)).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String emailValidity) {
                progressDialog.dismiss();
                // Example: "INVALID_REQUEST" shows the missing-field message, while
                // "INVALID_PARAMS" and any unlisted value show the same invalid-change message.
                switch (emailValidity) {
                    case "OK":
                        showSuccessDialog();
                        break;
                    case "INVALID_PARAMS":
                        showErrorDialog(R.string.error_invalid_input, R.string.error_invalid_change_password);
                        break;
                    case "INVALID_REQUEST":
                        showErrorDialog(R.string.error_invalid_input, R.string.error_missing_password_field);
                        break;
                    default:
                        showErrorDialog(R.string.error_invalid_input, R.string.error_invalid_change_password);
                        break;
                }
            }
        });
    }

    /**
     * All three checks run, and each failed one sets its own field error instead of stopping at
     * the first, so the user sees every problem in one pass. The new password is checked twice,
     * alone and against the confirmation. Returns true only when no check failed.
     */
    private boolean validateInputs(String currentPassword, String newPassword, String confirmPassword) {
        Outcome currentOutcome = InputValidators.validatePassword(currentPassword),
                newOutcome = InputValidators.validatePassword(newPassword),
                oldOutcome = InputValidators.validatePasswordConfirmation(newPassword, confirmPassword);
        boolean error = false;
        if (!currentOutcome.isEnabled()) {
            currentPasswordLayout.setError(getString(currentOutcome.getCode()));
            error = true;
        }
        if (!newOutcome.isEnabled()) {
            newPasswordLayout.setError(getString(newOutcome.getCode()));
            error = true;
        }
        if (!oldOutcome.isEnabled()) {
            confirmPasswordLayout.setError(getString(oldOutcome.getCode()));
            error = true;
        }
        return !error;
    }
}
