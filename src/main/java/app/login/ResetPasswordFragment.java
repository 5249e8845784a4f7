/*
 * The password-reset step of a FlowFragment-based flow supplies its layout, title and subtitle
 * resources and validates the email when the flow calls isSelected. It then sends a reset request
 * through EmailViewModel, with a progress dialog covering the request. When the request's LiveData
 * emits, the progress dialog closes and either a success or a network-error dialog appears.
 * Dismissing either dialog calls flowListener.goBack, so the step is left through the dialogs
 * rather than through isSelected.
 */
package app.login;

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
import app.activity.sos.InputValidators;
import app.flow.FlowFragment;
import app.account.viewmodels.EmailViewModel;

import tended.tended.R;

@ComponentMarker
public class ResetPasswordFragment extends FlowFragment implements DialogInterface.OnDismissListener {

    /**
     * Package-private so ResetPasswordFragmentInjector can set it; it must be set before onAttach,
     * where the view model is built.
     */
    ViewModelProvider.Factory viewModelFactory;
    private EmailViewModel viewModel;

    private TextInputLayout inputLayout;
    private EditText editText;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_login_reset_password;
    }

    @Override
    public Integer getSubtitleResId() {
        return R.string.forgotten_password_subtitle;
    }

    @Override
    public int getTitleResId() {
        return R.string.forgotten_password_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the view; if it returns null, both fields stay null.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            inputLayout = view.findViewById(R.id.inputLayoutEmail);
            editText = view.findViewById(R.id.resetPasswordEmailEditText);
        }


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The view model is built in onAttach, which comes before onCreate, so the factory must
        // already be injected when the fragment attaches.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(EmailViewModel.class);
    }

    @Override
    public boolean isSelected() {
        clearEmailError();
        String email = editText.getText().toString();
        if (!validateEmail(email)) return false;
        submitResetRequest(email);
        // Returns false on both paths, so the flow never advances from here; after a request, the
        // dialogs' dismiss handler takes the flow back instead.
        return false;
    }

    private void clearEmailError() {
        if (inputLayout != null) {
            inputLayout.setError(null);
        }
    }

    private ProgressDialog createProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.progress_reset_password));
        return progressDialog;
    }

    private void showNetworkErrorDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.oops)
                .setMessage(R.string.error_network_forgot_password)
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(this)
                .show();
    }

    private void showRequestSentDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.request_sent)
                .setMessage(R.string.email_request_success_description)
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(this)
                .show();
    }

    private boolean validateEmail(String email) {
        Outcome outcome = InputValidators.validateEmail(email);
        // A failed outcome's code is a string resource, shown as the field's error text.
        if (!outcome.isEnabled()) {
            inputLayout.setError(getString(outcome.getCode()));
            return false;
        }
        return true;
    }

    private void submitResetRequest(String email) {
        final ProgressDialog progressDialog = createProgressDialog();
        progressDialog.show();
        // Observed with the fragment itself as owner rather than its view lifecycle, so the
        // callback stays active for as long as the fragment lives.
        viewModel.requestPasswordReset(email).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                progressDialog.dismiss();
                // "OK" and any unrecognised value both show the success dialog; only
                // "NETWORK_ERROR" and "SERVER_ERROR" show the error dialog.
                switch (s) {
                    case "OK":
                        showRequestSentDialog();
                        break;
                    case "NETWORK_ERROR":
                    case "SERVER_ERROR":
                        showNetworkErrorDialog();
                        break;
                    default:
                        showRequestSentDialog();
                        break;
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // flowListener comes from FlowFragment; when none is set, dismissal does nothing.
        if (flowListener != null) {
            flowListener.goBack();
        }
    }
}
