/*
 * Shows weight, height, blood type, allergies, existing conditions and medication from the view
 * model's health info, and opens the matching edit screen when a row is tapped. onAttach takes the
 * view model from a ProfileWrapperFragment parent, and it must be set before onCreateView observes
 * getAccountInfo(). Unlike the basic page, there is no session check here, so all six rows always
 * get the click listener. onClick maps the row id to a screen class for EditLauncher.
 */
package app.profile.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import java.util.Collections;

import app.account.viewmodels.MembershipViewModel;
import app.activity.sos.TextFormatter;
import app.auth.HealthProfile;
import app.signup.BloodTypeFragment;
import app.signup.HeightFragment;
import app.signup.MedicalConditionsFragment;
import app.signup.MedicationAllergiesFragment;
import app.signup.WeightFragment;
import tended.tended.R;
import tended.tended.utils.EditLauncher;
import tended.tended.utils.SettingsItem;

public class ProfileHealthFragment extends Fragment implements View.OnClickListener {

    private SettingsItem weightItem;
    private SettingsItem heightItem;
    private SettingsItem bloodTypeItem;
    private SettingsItem allergiesItem;
    private SettingsItem conditionsItem;
    private SettingsItem medicationItem;
    private MembershipViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_personal_health, container, false);

        weightItem = rootView.findViewById(R.id.settingsItemProfileWeight);
        heightItem = rootView.findViewById(R.id.settingsItemProfileHeight);
        bloodTypeItem = rootView.findViewById(R.id.settingsItemProfileBloodType);
        allergiesItem = rootView.findViewById(R.id.settingsItemProfileAllergies);
        conditionsItem = rootView.findViewById(R.id.settingsItemProfileExistingConditions);
        medicationItem = rootView.findViewById(R.id.settingsItemProfileMedication);

        // Each change rewrites all six rows. Weight and height go through formatOrFallback with
        // their format strings. Blood type goes through validOrNotProvided with a one-item list
        // holding "U". The three free-text fields use orNotProvided.
        viewModel.getAccountInfo().observe(getViewLifecycleOwner(), new Observer<HealthProfile>() {
            @Override
            public void onChanged(HealthProfile healthProfile) {
                weightItem.setItemValue(TextFormatter.formatOrFallback(healthProfile.getWeight(), getContext(), R.string.weight_format));
                heightItem.setItemValue(TextFormatter.formatOrFallback(healthProfile.getHeight(), getContext(), R.string.height_format));
                bloodTypeItem.setItemValue(TextFormatter.validOrNotProvided(healthProfile.getBloodType(), getContext(),
                        Collections.singletonList("U")));
                allergiesItem.setItemValue(TextFormatter.orNotProvided(healthProfile.getAllergies(), getContext()));
                conditionsItem.setItemValue(TextFormatter.orNotProvided(healthProfile.getExistingHealthConditions(), getContext()));
                medicationItem.setItemValue(TextFormatter.orNotProvided(healthProfile.getMedication(), getContext()));
            }
        });

        // Listeners are attached right away, whether or not health data has arrived yet.
        weightItem.setOnClickListener(this);
        heightItem.setOnClickListener(this);
        bloodTypeItem.setOnClickListener(this);
        allergiesItem.setOnClickListener(this);
        conditionsItem.setOnClickListener(this);
        medicationItem.setOnClickListener(this);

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

    /**
     * Allergies and medication both open MedicationAllergiesFragment, so either row leads to the
     * same form. Unknown ids return without launching anything.
     */
    @Override
    public void onClick(View v) {
        Class editScreen;
        switch(v.getId()) {
            case R.id.settingsItemProfileAllergies:
            case R.id.settingsItemProfileMedication:
                editScreen = MedicationAllergiesFragment.class;
                break;
            case R.id.settingsItemProfileBloodType:
                editScreen = BloodTypeFragment.class;
                break;
            case R.id.settingsItemProfileExistingConditions:
                editScreen = MedicalConditionsFragment.class;
                break;
            case R.id.settingsItemProfileWeight:
                editScreen = WeightFragment.class;
                break;
            case R.id.settingsItemProfileHeight:
                editScreen = HeightFragment.class;
                break;
            default:
                return;
        }
        EditLauncher.startEdit(editScreen, getContext());
    }
}
