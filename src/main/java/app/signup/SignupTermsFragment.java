/*
 * Sign-up page where the user ticks terms, privacy and marketing boxes and can open the terms and
 * privacy-policy addresses through EditLauncher. Each box click writes its value into the flow's
 * RegistrationRequest.Builder. Next is enabled only while both the terms and privacy boxes are
 * checked. isSelected writes all three values again and reports the same condition. The flow data
 * must be a RegistrationRequest.Builder, since every access casts it.
 */
package app.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.auth.RegistrationRequest;
import app.flow.FlowFragment;

import tended.tended.R;
import tended.tended.utils.EditLauncher;

public class SignupTermsFragment extends FlowFragment implements View.OnClickListener {

    private AppCompatCheckBox marketingCheckBox;
    private AppCompatCheckBox termsCheckBox;
    private AppCompatCheckBox privacyCheckBox;
    private Button termsButton;
    private Button privacyButton;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_signup_terms;
    }

    @Override
    public int getTitleResId() {
        return R.string.terms_of_service;
    }

    /**
     * When the flow shows this page, Next is set from the terms and privacy boxes. Nothing
     * happens before a listener is attached.
     */
    @Override
    public void onFlowShown() {
        if(flowListener == null) return;
        flowListener.setNextEnabled(termsCheckBox.isChecked() && privacyCheckBox.isChecked());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The base class may return no view; then no fields are bound and null is returned.
        if(view == null) return null;
        marketingCheckBox = view.findViewById(R.id.marketingCheckBox);
        privacyCheckBox = view.findViewById(R.id.privacyPolicyCheckbox);
        termsCheckBox = view.findViewById(R.id.termsCheckBox);
        termsButton = view.findViewById(R.id.termsAndConditionsButton);
        privacyButton = view.findViewById(R.id.privacyPolicyButton);
        termsCheckBox.setOnClickListener(this);
        marketingCheckBox.setOnClickListener(this);
        privacyCheckBox.setOnClickListener(this);
        termsButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);
        return view;
    }

    @Override
    public boolean isSelected() {
        // Without a flow listener the page cannot advance. The terms box feeds setNewsletter and
        // the privacy box feeds setAgeVerified; marketing is recorded but never blocks Next.
        if(flowListener == null) return false;
        RegistrationRequest.Builder builder = (RegistrationRequest.Builder) flowListener.getFlowData();
        builder.setEmailMarketing(marketingCheckBox.isChecked());
        builder.setNewsletter(termsCheckBox.isChecked());
        builder.setAgeVerified(privacyCheckBox.isChecked());
        return termsCheckBox.isChecked() && privacyCheckBox.isChecked();
    }

    @Override
    public void onClick(View view) {
        // Clicks before a flow listener is attached, or while the fragment has no context, are
        // ignored.
        if(flowListener == null || getContext() == null) return;
        RegistrationRequest.Builder builder = (RegistrationRequest.Builder) flowListener.getFlowData();
        int id = view.getId();
        switch (id) {
            case R.id.termsCheckBox:
                builder.setNewsletter(termsCheckBox.isChecked());
                if(flowListener != null)
                    flowListener.setNextEnabled(termsCheckBox.isChecked() && privacyCheckBox.isChecked());
                break;
            case R.id.privacyPolicyCheckbox:
                builder.setAgeVerified(privacyCheckBox.isChecked());
                if(flowListener != null)
                    flowListener.setNextEnabled(termsCheckBox.isChecked() && privacyCheckBox.isChecked());
                break;
            case R.id.marketingCheckBox:
                // Marketing is optional, so Next is not recomputed here.
                builder.setEmailMarketing(marketingCheckBox.isChecked());
                break;
            case R.id.termsAndConditionsButton:
                EditLauncher.openUrl(getString(R.string.url_terms_and_conditions),
                        getContext());
                break;
            case R.id.privacyPolicyButton:
                EditLauncher.openUrl(getString(R.string.url_privacy_policy),
                        getContext());
                break;
        }
    }
}
