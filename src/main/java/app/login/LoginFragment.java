/*
 * Shows the email login form and keeps its login button disabled until both the email and password
 * fields hold text. Each field has its own TextWatcher, which records whether that field is
 * non-empty. The watcher then recomputes the button state from its own text and the other field's
 * last recorded flag. The forgot-password link opens ResetPasswordFragment through EditLauncher.
 */
package app.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import tended.tended.R;
import tended.tended.utils.EditLauncher;

/**
 * This is the email-based login screen.
 */
public class
LoginFragment extends Fragment {

    /**
     * Both flags start false, matching the button being disabled in onCreateView before any
     * typing.
     */
    private boolean emailHasText = false;
    private boolean passwordHasText = false;
    /**
     * Null until onCreateView runs, which is why setLoginButtonEnabled checks it.
     */
    private Button loginButton = null;

    public LoginFragment() {
        // Required empty public constructor
    }

    private void setLoginButtonEnabled(boolean enabled) {
        if (loginButton == null) return;
        loginButton.setEnabled(enabled);
        // The background drawable is swapped along with the enabled state, so the button also
        // looks enabled or disabled.
        if (enabled) {
            loginButton.setBackground(getResources().getDrawable(R.drawable.login_button_background_enabled));
        } else {
            loginButton.setBackground(getResources().getDrawable(R.drawable.login_button_background_disabled));
        }

    }

    private TextWatcher createTextWatcher(final boolean isEmail) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: email "a" with an empty password gives true && false, so the button
                // stays disabled. Typing "x" as the password then gives true && true and enables
                // it. Clearing either field disables it again.
                boolean hasText = s.length() > 0;
                if (isEmail) {
                    setLoginButtonEnabled(hasText && passwordHasText);
                    emailHasText = hasText;
                } else {
                    setLoginButtonEnabled(hasText && emailHasText);
                    passwordHasText = hasText;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        EditText emailText = (EditText)view.findViewById(R.id.emailText);
        EditText passwordText = (EditText)view.findViewById(R.id.passwordText);
        loginButton = (Button)view.findViewById(R.id.login_button);

        View forgotPasswordButton = view.findViewById(R.id.button_forgot_password);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getContext() != null) {
                    EditLauncher.startEdit(ResetPasswordFragment.class, getContext());
                }
            }
        });
        // Set before the watchers are attached, so the button starts disabled even though no text
        // change has fired yet.
        setLoginButtonEnabled(false);
        emailText.addTextChangedListener(createTextWatcher(true));
        passwordText.addTextChangedListener(createTextWatcher(false));

        return view;
    }

}
