/*
 * Shows account settings items and sends their taps through this fragment. Change password and
 * change email open edit screens through EditLauncher, and delete account opens a URL taken from
 * string resources. An EmailViewModel is built in onAttach from the injected factory and is
 * checked once when the view is created. If it reports that verification is needed, the password
 * and email items are disabled.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import app.account.viewmodels.EmailViewModel;
import app.di.ComponentMarker;

import tended.tended.R;
import tended.tended.utils.EditLauncher;
import tended.tended.utils.SettingsItem;

@ComponentMarker
public class AccountSettingsFragment extends Fragment implements View.OnClickListener {
	ViewModelProvider.Factory viewModelFactory;

	private EmailViewModel viewModel;

	public AccountSettingsFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_settings_account, container, false);
		SettingsItem changePasswordItem = v.findViewById(R.id.changePasswordItem);
		SettingsItem changeEmailItem = v.findViewById(R.id.changeEmailItem);
		SettingsItem deleteAccountItem = v.findViewById(R.id.deleteAccountItem);

		changePasswordItem.setOnClickListener(this);
		changeEmailItem.setOnClickListener(this);
		deleteAccountItem.setOnClickListener(this);

		// The check runs only when the view is created, so a later change in verification state
		// shows up only after the view is rebuilt.
		if(viewModel != null && viewModel.needsVerification()) {
			changePasswordItem.setEnabled(false);
			changeEmailItem.setEnabled(false);
		}

		return v;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		viewModel = ViewModelProviders.of(this, viewModelFactory).get(EmailViewModel.class);
	}

	@Override
	public void onClick(View v) {
		Class<?> editItem;

		// Every branch needs the activity to launch something, so taps are ignored while the
		// fragment is detached.
		if(getActivity() == null) return;

		switch(v.getId()) {
			case R.id.changePasswordItem:
				editItem = ChangePasswordFragment.class;
				break;
			case R.id.changeEmailItem:
				editItem = ChangeEmailFragment.class;
				break;
			case R.id.deleteAccountItem:
				EditLauncher.openUrl(getString(R.string.url_delete_account), getActivity());
				// Returns here because delete account opens a page instead of going through
				// startEdit below.
				return;
			default:
				return;
		}

		EditLauncher.startEdit(editItem, getActivity());
	}
}
