/*
 * Collects first name, last name, email, password and password confirmation as the first signup
 * step, then checks through EmailViewModel that the email is free before storing the details in
 * the shared RegistrationRequest.Builder. The fragment watches all five fields and enables Next
 * only while each one is non-empty. Pressing Next runs isSelected, which validates every field,
 * shows a progress dialog, starts an asynchronous email check and always returns false. Only an OK
 * reply saves the fields and calls flowListener.goBack(). viewModelFactory has to be set through
 * SignupBasicDetailsBinder before onCreateView, which uses it to obtain the view model.
 */
package app.signup;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.textfield.TextInputLayout;

import app.account.viewmodels.EmailViewModel;
import app.activity.sos.FieldValidator;
import app.activity.sos.InputValidators;
import app.auth.Outcome;
import app.auth.RegistrationRequest;
import app.di.ComponentMarker;
import app.flow.FlowFragment;

import tended.tended.R;

/**
 * Начальный шаг создания учетной записи пользователя в приложении.
 */
@ComponentMarker
public class SignupBasicDetailsFragment extends FlowFragment implements TextWatcher {

    /**
     * The field references are filled in onCreateView only when the inflated view is non-null.
     * Until then they stay null, which onFlowShown checks through firstNameField.
     */
    private EditText firstNameField;
    private EditText lastNameField;

    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private EditText emailField;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout confirmPasswordLayout;
    /**
     * Created in onCreateView from viewModelFactory; isSelected uses it for the email availability
     * check.
     */
    private EmailViewModel viewModel;
    /**
     * Kept so that onDestroy can dismiss the dialog if the fragment is destroyed while the email
     * check is still pending.
     */
    private ProgressDialog checkingEmailDialog;

    /**
     * Package-private so SignupBasicDetailsBinder can assign it. It has to be set before
     * onCreateView passes it to ViewModelProviders.
     */
    ViewModelProvider.Factory viewModelFactory;

    private ProgressDialog createCheckingEmailDialog() {
        final ProgressDialog cesDialog = new ProgressDialog(getContext());
        cesDialog.setMessage(getText(R.string.checking_email));
        return cesDialog;
    }

    /**
     * Does nothing when the fragment has no context, so a reply that arrives then produces no
     * toast.
     */
    private void showErrorToast(final int resId) {
        if (getContext() != null)
            Toast.makeText(getContext(), resId, Toast.LENGTH_LONG).show();
    }

    /**
     * Показывает ошибку в поле почты, когда введенный адрес электронной почты уже занят.
     */
    private void showEmailTakenError() {
        // Shown inline on the email layout, unlike the toasts used for network and unexpected
        // errors. It stays until clearErrors runs on the next press of Next.
        emailLayout.setError(getString(R.string.error_email_taken));
    }

    /**
     * Возвращает идентификатор ресурса макета текущего фрагмента.
     *
     * @return Идентификатор текущего макета.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_signup_basic_details;
    }

    /**
     * Разрешает или запрещает кнопку «Далее» в зависимости от того,
     * заполнены ли обязательные поля.
     */
    @Override
    public void onFlowShown() {
        if (flowListener == null)
            return;

        // firstNameField stays null until onCreateView finds the fields in a non-null view.
        // validateForm reads all five fields, so it is skipped until then.
        if (firstNameField != null) {
            boolean enabled = validateForm();
            flowListener.setNextEnabled(enabled);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Requires viewModelFactory to be injected already. The view model is obtained even when
        // the view is null.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(EmailViewModel.class);
        if (view != null) {
            firstNameField = view.findViewById(R.id.signupFirstName);
            lastNameField = view.findViewById(R.id.signupLastName);
            emailField = view.findViewById(R.id.signupEmail);
            passwordField = view.findViewById(R.id.signupPassword);
            confirmPasswordField = view.findViewById(R.id.signupConfirmPassword);

            firstNameLayout = view.findViewById(R.id.inputLayoutFirstName);
            lastNameLayout = view.findViewById(R.id.inputLayoutLastName);

            emailLayout = view.findViewById(R.id.inputLayoutEmail);
            passwordLayout = view.findViewById(R.id.inputLayoutPassword);
            confirmPasswordLayout = view.findViewById(R.id.inputLayoutConfirmPassword);

            // The fragment itself is the watcher, so an edit in any of the five fields re-runs
            // validateForm through afterTextChanged.
            attachTextWatcher(this);
        }

        return view;
    }

    /**
     * Возвращает подзаголовок экрана.
     *
     * @return Идентификатор строки подзаголовка.
     */
    @Override
    public Integer getSubtitleResId() {
        return R.string.signup_basic_details_subtitle;
    }

    /**
     * Возвращает заголовок фрагмента.
     *
     * @return Идентификатор строки заголовка.
     */
    @Override
    public int getTitleResId() {
        return R.string.welcome_to_tended;
    }

    /**
     * Разрешает кнопку «Далее» только если все поля формы заполнены.
     *
     * @param editable - редактируемое текстовое поле.
     * @see android.text.Editable
     */
    @Override
    public void afterTextChanged(final Editable editable) {
        if (flowListener != null) {
            // Only emptiness is checked here. The format rules from InputValidators run later, in
            // validateFields, when Next is pressed.
            flowListener.setNextEnabled(validateForm());
        }
    }

    /**
     * Не используется.
     */
    @Override
    public void beforeTextChanged(final CharSequence charSequence,
                                  final int i,
                                  final int i1,
                                  final int i2) {
    }

    private boolean validateForm() {
        // One validator is fed each of the five field texts in turn, with checkNotEmpty after each
        // update, and isValid is read only at the end.
        FieldValidator validator = new FieldValidator(firstNameField.getText().toString());
        validator.checkNotEmpty();
        validator.update(lastNameField.getText().toString());
        validator.checkNotEmpty();
        validator.update(emailField.getText().toString());
        validator.checkNotEmpty();
        validator.update(passwordField.getText().toString());
        validator.checkNotEmpty();
        validator.update(confirmPasswordField.getText().toString());
        validator.checkNotEmpty();
        return validator.isValid();
    }

    private void clearErrors(){
        firstNameLayout.setError(null);
        lastNameLayout.setError(null);
        emailLayout.setError(null);
        passwordLayout.setError(null);
        confirmPasswordLayout.setError(null);
    }
    private void attachTextWatcher(final TextWatcher textWatcher){
        firstNameField.addTextChangedListener(textWatcher);
        lastNameField.addTextChangedListener(textWatcher);
        emailField.addTextChangedListener(textWatcher);
        passwordField.addTextChangedListener(textWatcher);
        confirmPasswordField.addTextChangedListener(textWatcher);
    }

    private boolean validateFields(final String name,
                                   final String locale,
                                   final String email,
                                   final String password,
                                   final String confirmPassword) {
        if (getView() == null) return false;

        // Errors from an earlier attempt are removed first, so only the failures of this attempt
        // stay visible.
        clearErrors();

        boolean isValid = true;

        // All five validators run before any result is checked, so every invalid field gets its
        // error in one pass instead of stopping at the first failure. The locale parameter
        // receives the last name from isSelected and goes to validateLastName.
        Outcome firstNameValidationResult = InputValidators.validateFirstName(name);
        Outcome lastNameValidationResult  = InputValidators.validateLastName(locale);
        Outcome emailValidationResult    = InputValidators.validateEmail(email);
        Outcome passwordValidationResult = InputValidators.validatePassword(password);
        // The confirmation check also takes the password, so a mismatch is reported on the
        // confirmation field.
        Outcome confirmPasswordValidationResult = InputValidators.validatePasswordConfirmation(password, confirmPassword);

        // An Outcome that is not enabled marks a failed field. Its code is used as the string
        // resource for the error text on the matching layout.
        if (!firstNameValidationResult.isEnabled()) {
            firstNameLayout.setError(this.getString(firstNameValidationResult.getCode()));
            isValid = false;
        }
        if (!lastNameValidationResult.isEnabled()) {
            lastNameLayout.setError(this.getString(lastNameValidationResult.getCode()));
            isValid = false;
        }
        if (!emailValidationResult.isEnabled()) {
            emailLayout.setError(this.getString(emailValidationResult.getCode()));
            isValid = false;
        }
        if (!passwordValidationResult.isEnabled()) {
            passwordLayout.setError(this.getString(passwordValidationResult.getCode()));
            isValid = false;
        }
        if (!confirmPasswordValidationResult.isEnabled()) {
            confirmPasswordLayout.setError(this.getString(confirmPasswordValidationResult.getCode()));
            isValid = false;
        }
        return isValid;
    }
    private void saveBasicDetails() {
        // The confirmation text is not stored, since it was needed only for the match check in
        // validateFields.
        String firstPrompt = firstNameField.getText().toString();
        String lastPrompt = lastNameField.getText().toString();
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        // Returns before touching the builder when the activity or flow listener is gone, so a
        // reply that arrives then saves nothing.
        if (getActivity() == null) return;
        if (flowListener == null) return;

        RegistrationRequest.Builder builder =
                (RegistrationRequest.Builder) flowListener.getFlowData();

        builder.setFirstName(firstPrompt);
        builder.setLastName(lastPrompt);
        builder.setEmail(email);
        builder.setPassword(password);
        // Reached only from the OK branch of the email check, after the four values are in the
        // builder.
        flowListener.goBack();
    }

    /**
     * Не используется.
     */
    @Override
    public void onTextChanged(final CharSequence charSequence,
                              final int i,
                              final int i1,
                              final int i2) {
    }

    /**
     * Переход на следующий фрагмент.<br>
     * Для этого:<br>
     * 1. Получаем из полей имя, фамилию, почту и пароль.<br>
     * 2. Проверяем поля.<br>
     * 3. Если данные введены верно, то выводим диалог проверки почтового ящика.<br>
     * 4. Проверяется, свободна ли почта; если да, то данные сохраняются
     * и происходит переход на следующий фрагмент.
     *
     * @see EmailViewModel#checkEmailAvailable(String)
     */
    @Override
    public boolean isSelected() {
        if (getView() == null) return false;


        String firstPrompt = firstNameField.getText().toString();
        String lastPrompt = lastNameField.getText().toString();
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();

        boolean isValidInput = validateFields(firstPrompt, lastPrompt, email, password, confirmPassword);
        // By this point validateFields has already shown any errors on the layouts.
        if (!isValidInput) return false;

        final ProgressDialog cesDialog = createCheckingEmailDialog();
        cesDialog.show();
        // The dialog is stored in the field only so that onDestroy can close it.
        checkingEmailDialog = cesDialog;
        final LiveData<String> response = viewModel.checkEmailAvailable(email);

        response.observe(this, new Observer<String>() {
            @Override
            public void onChanged(final String status) {
                // The observer removes itself on the first reply, so a later value from the same
                // LiveData cannot save the details or show errors again.
                response.removeObserver(this);

                cesDialog.dismiss();
                // A null status, and any status other than the three known ones, both give the
                // unexpected-error toast.
                if (status == null) {
                    showErrorToast(R.string.unexpected_error);
                    return;
                }
                switch (status) {
                    case "OK":
                        saveBasicDetails();
                        break;
                    case "USER_DUPLICATE":
                        showEmailTakenError();
                        break;
                    case "NETWORK_ERROR":
                        showErrorToast(R.string.error_internet_description);
                        break;
                    default:
                        showErrorToast(R.string.unexpected_error);
                        break;
                }
            }
        });

        // Always false, so the flow does not advance here. Advancing depends on the asynchronous
        // reply, which saves the details and calls goBack only for OK.
        return false;
    }

    @Override
    public void onDestroy() {
        // Closes a dialog still on screen when the fragment is destroyed before the email check
        // replies. The observer is bound to this fragment's lifecycle, so its own dismiss would
        // never run.
        if (checkingEmailDialog != null && checkingEmailDialog.isShowing())
            checkingEmailDialog.dismiss();
        super.onDestroy();
    }

}
