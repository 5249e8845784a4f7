package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import tended.tended.R;
import tended.tended.activities.LoginActivity;

/**
 * Fragment which renders the Login Select screen
 * with the Google and Facebook sign-in buttons.
 * Their logic lives in {@link LoginActivity}.
 */
public class LoginSelectFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_login_select, container, false);
        if (getActivity() != null) {
            // The host has to be a LoginActivity, which handles Google button clicks itself and
            // configures the Facebook button. The casts fail for any other host.
            LoginActivity activity = (LoginActivity) getActivity();

            View googleButton = view.findViewById(R.id.google_sign_in_button);
            googleButton.setOnClickListener((LoginActivity) getActivity());

            activity.setupFacebookButton((Button) view.findViewById(R.id.facebook_sign_in_button));
        }

        return view;
    }


}
