/*
 * Top settings menu whose items either move the parent SettingsViewPagerFragment to another page
 * or leave it for another screen. Page ids 1, 2 and 3 passed to showPage are the keys
 * SettingsViewPagerFragment.setupPages uses for the devices, legal and account pages. Passing
 * moveForward as true places the chosen page right after the current one. Tutorials, customer
 * support, live audio and logout go through an activity, a URL, MicPermissionFragment and
 * MasterActivity respectively.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.signup.MicPermissionFragment;

import tended.tended.R;
import tended.tended.activities.MasterActivity;
import tended.tended.activities.TutorialVideoActivity;
import tended.tended.utils.EditLauncher;

public class MainSettingsFragment extends Fragment implements View.OnClickListener {


    public MainSettingsFragment() {
    }

    /**
     * Passes the main tutorial video's string resource to TutorialVideoActivity under the
     * tutorial_uri_string extra.
     */
    private void openTutorials(){
        Intent openTutorials = new Intent(getContext(), TutorialVideoActivity.class);
        openTutorials.putExtra("tutorial_uri_string", getString(R.string.tutorial_video_main));
        startActivity(openTutorials);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_settings_main, container, false);
        rootView.findViewById(R.id.settingsItemDeviceSettings).setOnClickListener(this);
        rootView.findViewById(R.id.settingsItemTutorials).setOnClickListener(this);
        rootView.findViewById(R.id.settingsItemLiveAudio).setOnClickListener(this);
        rootView.findViewById(R.id.settingsItemLegal).setOnClickListener(this);
        rootView.findViewById(R.id.settingsItemCustomerSupport).setOnClickListener(this);
        rootView.findViewById(R.id.settingsItemAccountSettings).setOnClickListener(this);
        rootView.findViewById(R.id.settingsItemLogout).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The cast throws ClassCastException if the result of getParentFragment() is not null and not a
        // SettingsViewPagerFragment.
        SettingsViewPagerFragment settingsPager = (SettingsViewPagerFragment) getParentFragment();
        switch (v.getId()) {
            case R.id.settingsItemAccountSettings:
                // Page switches need the parent pager; when the fragment is not hosted in one, the
                // click does nothing.
                if (settingsPager == null) {
                    return;
                }
                settingsPager.showPage(3, true, true);
                break;
            case R.id.settingsItemTutorials:
                openTutorials();
                break;
            case R.id.settingsItemCustomerSupport:
                // Without a context the support URL cannot be opened, so the click is skipped.
                if (getContext() != null) {
                    EditLauncher.openUrl(getString(R.string.url_customer_support), getContext());
                }
                break;
            case R.id.settingsItemDeviceSettings:
                if (settingsPager == null) {
                    return;
                }
                settingsPager.showPage(1, true, true);
                break;
            case R.id.settingsItemLegal:
                if (settingsPager == null) {
                    return;
                }
                settingsPager.showPage(2, true, true);
                break;
            case R.id.settingsItemLiveAudio:
                if (getContext() != null) {
                    EditLauncher.startEdit(MicPermissionFragment.class, getContext());
                }
                break;
            case R.id.settingsItemLogout:
                // Logout is handed to the host only when it is a MasterActivity; any other host
                // ignores the click.
                if (getActivity() != null && getActivity() instanceof MasterActivity) {
                    ((MasterActivity) getActivity()).redirectIfLoggedOut();
                }
                break;
        }
    }
}
