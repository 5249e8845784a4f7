/*
 * Shows the profile's name, sex and birthday and opens the matching edit screen when a row is
 * tapped. onAttach takes the view model from a ProfileWrapperFragment parent, and it must be set
 * before onCreateView observes getProfile(). When hasActiveSession() is true the three rows are
 * disabled and get no click listener, so editing is only reachable without an active session.
 * onClick maps the tapped row's id to a screen class and hands it to EditLauncher.
 */
package app.profile.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import app.account.viewmodels.MembershipViewModel;
import app.activity.sos.DateUtils;
import app.auth.UserProfile;
import app.signup.DateOfBirthFragment;
import app.signup.NameFragment;
import app.signup.SexFragment;
import tended.tended.R;
import tended.tended.utils.EditLauncher;
import tended.tended.utils.SettingsItem;

public class ProfileBasicFragment extends Fragment implements View.OnClickListener {

    private MembershipViewModel viewModel;

    private SettingsItem nameItem;
    private SettingsItem dobItem;
    private SettingsItem sexItem;

    /**
     * Used only when a session is active at view creation.
     */
    private void disableItems() {
        nameItem.setEnabled(false);
        dobItem.setEnabled(false);
        sexItem.setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_profile_personal_basic, container, false);

        nameItem = rootView.findViewById(R.id.settingsItemProfileName);
        dobItem = rootView.findViewById(R.id.settingsItemProfileDateOfBirth);
        sexItem = rootView.findViewById(R.id.settingsItemProfileSex);

        viewModel.getProfile().observe(getViewLifecycleOwner(), new Observer<UserProfile>() {
            @Override
            public void onChanged(UserProfile profile) {

                // First and last name are joined with one space; for example "Ann" and "Lee" give
                // "Ann Lee".
                String name = profile.getFirstName() + " " + profile.getLastName();
                nameItem.setItemValue(name);
                sexItem.setItemValue(getString(profile.getSexLabelRes()));

                // "u" marks a birthday that was not provided
                String birthdayText = !profile.getBirthday().equals("u") ?
                        DateUtils.formatLongDateOrdinal(profile.getBirthday(getContext()), getContext()) :
                        getString(R.string.not_provided);
                dobItem.setItemValue(birthdayText);
            }
        });

        // The session is checked once, when the view is built. A session that starts or ends later
        // does not change the rows until the view is created again.
        if (viewModel.hasActiveSession()) {
            disableItems();
        } else {
            nameItem.setOnClickListener(this);
            dobItem.setOnClickListener(this);
            sexItem.setOnClickListener(this);
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parent = getParentFragment();
        if (parent instanceof ProfileWrapperFragment) {
            viewModel = ((ProfileWrapperFragment) parent).getViewModel();
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the three row ids maps to one edit screen; any other id returns before anything
        // is launched.
        Class editScreen = null;
        switch(v.getId()) {
            case R.id.settingsItemProfileName:
                editScreen = NameFragment.class;
                break;
            case R.id.settingsItemProfileDateOfBirth:
                editScreen = DateOfBirthFragment.class;
                break;
            case R.id.settingsItemProfileSex:
                editScreen = SexFragment.class;
                break;
            default:
                return;
        }
        EditLauncher.startEdit(editScreen, getContext());
    }
}
