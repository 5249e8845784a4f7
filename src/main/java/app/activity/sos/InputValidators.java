package app.activity.sos;

import app.auth.Outcome;

import tended.tended.R;

/**
 * Validation functions
 */
public final class InputValidators {
    /**
     * Validate the given email
     *
     * @param email the email to validate
     *
     * @return validation outcome
     */
    public static Outcome validateEmail(final String email) {
        FieldValidator validator = new FieldValidator(email);

        // Check empty first
        validator.checkNotEmpty();
        validator.checkEmail();

        // Error code 1 selects the missing-value message. Any other failure selects the
        // invalid-value message.
        if (validator.isValid()) {
            return new Outcome(true);
        } else if (validator.getErrorCode().equals(1)) {
            return new Outcome(false, R.string.error_no_email);
        } else {
            return new Outcome(false, R.string.error_invalid_email);
        }
    }

    /**
     * Check the given password confirmation matches
     * the original password.
     *
     * @param password the original password
     * @param passwordConfirmation the password confirmation
     *                             to check
     *
     * @return validation outcome
     */
    public static Outcome validatePasswordConfirmation(
            final String password,
            final String passwordConfirmation) {
        FieldValidator validator = new FieldValidator(passwordConfirmation);

        // Check empty first
        validator.checkNotEmpty();
        // Only the confirmation is the validated field; the original password is the value it must
        // match.
        validator.checkUnchanged(password);

        if (validator.isValid()) {
            return new Outcome(true);
        } else if (validator.getErrorCode().equals(1)) {
            return new Outcome(false, R.string.error_no_password);
        } else {
            return new Outcome(false, R.string.error_passwords_dont_match);
        }
    }

    /**
     * Validate the given first name.
     *
     * @param firstName the first name to validate
     *
     * @return validation outcome
     */
    public static Outcome validateFirstName(final String firstName) {
        FieldValidator validator = new FieldValidator(firstName);

        // Check empty first
        validator.checkNotEmpty();
        // The first-name and last-name validators share this name check and its invalid-name
        // message. They differ only in the empty-field message.
        validator.checkName();

        if (validator.isValid()) {
            return new Outcome(true);
        } else if (validator.getErrorCode().equals(1)) {
            return new Outcome(false, R.string.error_no_first_name);
        } else {
            return new Outcome(false, R.string.error_invalid_name);
        }
    }

    /**
     * Validate the given last name.
     *
     * @param lastName the last name to validate
     *
     * @return validation outcome
     */
    public static Outcome validateLastName(final String lastName) {
        FieldValidator validator = new FieldValidator(lastName);

        // Check empty first
        validator.checkNotEmpty();
        validator.checkName();

        if (validator.isValid()) {
            return new Outcome(true);
        } else if (validator.getErrorCode().equals(1)) {
            return new Outcome(false, R.string.error_no_last_name);
        } else {
            return new Outcome(false, R.string.error_invalid_name);
        }
    }

    /**
     * Validate the given password
     *
     * @param password the password to validate
     *
     * @return validation outcome
     */
    public static Outcome validatePassword(final String password) {
        FieldValidator validator = new FieldValidator(password);

        // Check empty first
        validator.checkNotEmpty();
        validator.checkPassword();

        if (validator.isValid()) {
            return new Outcome(true);
        } else if (validator.getErrorCode().equals(1)) {
            return new Outcome(false, R.string.error_no_password);
        } else {
            return new Outcome(false, R.string.error_invalid_password);
        }
    }
}
