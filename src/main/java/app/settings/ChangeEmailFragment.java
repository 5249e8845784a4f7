/*
 * A flow step that changes the account email using a new address and the current password. When
 * the flow calls isSelected, it clears old errors and validates both fields. If both pass, it
 * sends a LoginRequest through EmailViewModel while a progress dialog is shown. The returned
 * status string chooses a success dialog or an error dialog. isSelected returns false on every
 * path; the step leaves itself only through flowListener.goBack, which runs when the success
 * dialog is dismissed. The parent FlowFragment inflates the layout named by getLayoutResId, and
 * this class then finds the fields in it.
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

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.textfield.TextInputLayout;

import app.account.viewmodels.EmailViewModel;
import app.activity.sos.InputValidators;
import app.auth.LoginRequest;
import app.auth.Outcome;
import app.di.ComponentMarker;
import app.flow.FlowFragment;

import tended.tended.R;

@ComponentMarker
public class ChangeEmailFragment extends FlowFragment implements DialogInterface.OnDismissListener {
	ViewModelProvider.Factory viewModelFactory;

	private EmailViewModel viewModel;
	private TextInputLayout newEmailLayout;
	private TextInputLayout passwordLayout;
	private EditText newEmailField;
	private EditText passwordField;

	/**
	 * The dialog stays up from submission until the first status arrives.
	 */
	private ProgressDialog createProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.changing_email));
		return dialog;
	}

	/**
	 * Null-guarded because the layouts are assigned only when the parent returns a view.
	 */
	private void clearErrors() {
		if(newEmailLayout != null)
			newEmailLayout.setError(null);
		if(passwordLayout != null)
			passwordLayout.setError(null);
	}

	/**
	 * Registers this fragment as the dismiss listener, so closing the success dialog by any means
	 * leads to goBack. Error dialogs do not register it, so the user stays on the form to correct
	 * the input.
	 */
	private void showSuccessDialog() {
		new AlertDialog.Builder(getActivity())
						.setTitle(R.string.email_updated_success)
						.setMessage(R.string.email_updated_success_description)
						.setPositiveButton(R.string.ok, null)
						.setOnDismissListener(this)
						.show();
	}

	private void showErrorDialog(int titleId, int messageId) {
		new AlertDialog.Builder(getActivity())
						.setTitle(titleId)
						.setMessage(messageId)
						.setPositiveButton(R.string.ok, null)
						.show();
	}

	private void changeEmail(String email, String password) {
		final ProgressDialog dialog = createProgressDialog();
		dialog.show();

		// Each submission creates and observes its own LiveData with the fragment as owner.
		LiveData<String> data = viewModel.changeEmail(new LoginRequest(email, password));
		data.observe(this, new Observer<String>() {
			@Override
			public void onChanged(String status) {
				dialog.dismiss();

				// "OK" means success, "UNAUTHORIZED" a wrong password, and "USER_DUPLICATE" an
				// address already in use; any other status gets a generic error.
				switch(status) {
					case "OK":
						showSuccessDialog();
						break;
					case "UNAUTHORIZED":
						showErrorDialog(R.string.error_invalid_input, R.string.error_password_incorrect);
						break;
					case "USER_DUPLICATE":
						showErrorDialog(R.string.error_invalid_input, R.string.error_change_email_duplicate);
						break;
					default:
						showErrorDialog(R.string.oops, R.string.oops_change_email);
						break;
				}
			}
		});
	}

	/**
	 * Both validators always run, so email and password errors can show together. Each Outcome's
	 * code is used as a string resource id for the error text.
	 */
	private boolean validateInputs(String email, String password) {
		Outcome emailResult = InputValidators.validateEmail(email);
		Outcome passwordResult = InputValidators.validatePassword(password);
		boolean errorFound = false;

		if(!emailResult.isEnabled()) {
			errorFound = true;
			newEmailLayout.setError(getString(emailResult.getCode()));
		}

		if(!passwordResult.isEnabled()) {
			errorFound = true;
			passwordLayout.setError(getString(passwordResult.getCode()));
		}

		return !errorFound;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// The parent may return no view; the fields then stay unset.
		if(v != null) {
			newEmailLayout = v.findViewById(R.id.inputLayoutNewEmail);
			passwordLayout = v.findViewById(R.id.inputLayoutCurrentPassword);
			newEmailField = v.findViewById(R.id.newEmailEditText);
			passwordField = v.findViewById(R.id.currentPasswordEditText);
		}

		return v;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		viewModel = ViewModelProviders.of(this, viewModelFactory).get(EmailViewModel.class);
	}

	@Override
	public boolean isSelected() {
		clearErrors();

		String newEmail = newEmailField.getText().toString();
		String password = passwordField.getText().toString();

		if(!validateInputs(newEmail, password))
			return false;

		changeEmail(newEmail, password);
		// Returns false even after sending the request; progress is driven by the dialogs instead.
		return false;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// flowListener comes from FlowFragment and may be absent, in which case dismissal does
		// nothing.
		if(flowListener != null)
			flowListener.goBack();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_settings_change_email;
	}

	@Override
	public Integer getSubtitleResId() {
		return R.string.change_email_subtitle;
	}

	@Override
	public int getTitleResId() {
		return R.string.change_email;
	}
}
