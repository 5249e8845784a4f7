/*
 * Legal settings page with three items and a version label. The licenses item opens a separate
 * activity, while the privacy policy and terms items each pick a URL string resource and open it
 * through EditLauncher.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import tended.tended.R;
import tended.tended.activities.OpenSourceLicensesActivity;
import tended.tended.utils.EditLauncher;

public class LegalSettingsFragment extends Fragment implements View.OnClickListener {

    public LegalSettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_settings_legal, container, false);
        rootView.findViewById(R.id.openSourceLicensesItem).setOnClickListener(this);
        rootView.findViewById(R.id.privacyPolicyItem).setOnClickListener(this);
        rootView.findViewById(R.id.termsAndConditionsItem).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.versionLabel)).setText(getString(R.string.version_text, new Object[]{"1.3.2"}));
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Set only by the two URL cases; every other path returns before the shared openUrl call
        // below.
        int urlId;
        switch (v.getId()) {
            case R.id.openSourceLicensesItem:
                Intent startOpenLicenseActivity = new Intent(getContext(), OpenSourceLicensesActivity.class);
                // REORDER_TO_FRONT reuses an existing licenses activity instead of stacking
                // another.
                startOpenLicenseActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(startOpenLicenseActivity);
                return;
            case R.id.privacyPolicyItem:
                // Without a context the URL cannot be opened, so the click is ignored.
                if (getContext() == null) {
                    return;
                }
                urlId = R.string.url_privacy_policy;
                break;
            case R.id.termsAndConditionsItem:
                if (getContext() == null) {
                    return;
                }
                urlId = R.string.url_terms_and_conditions;
                break;
            // Clicks on views not listed here are ignored.
            default:
                return;
        }
        EditLauncher.openUrl(getString(urlId), getContext());
    }
}
