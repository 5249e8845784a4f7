package app.activity.sos;

// Error codes: 0 value differs, 1 empty, 2 invalid format
public class FieldValidator {
    /**
     * After the first failed check, later checks are skipped, so errorCode keeps the first
     * failure.
     */
    private boolean hasError;
    private Integer errorCode;
    private String value;

    public FieldValidator(String value) {
        this.value = value;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    /**
     * Flags code 0 when the value differs from previousValue.
     */
    public FieldValidator checkUnchanged(String previousValue) {
        if (!hasError && !value.equals(previousValue)) {
            hasError = true;
            errorCode = 0;
        }
        return this;
    }

    /**
     * With clear false, an earlier error and its code stay in place.
     */
    public FieldValidator setValue(String value, boolean clear) {
        if (clear) {
            hasError = false;
            errorCode = null;
        }
        this.value = value;
        return this;
    }

    public FieldValidator update(String value) {
        setValue(value, false);
        return this;
    }

    public boolean isValid() {
        return !hasError;
    }

    /**
     * Like the other format checks, this calls value.matches, so checkNotEmpty must run first for
     * a null value.
     */
    public FieldValidator checkName() {
        if (!hasError && !value.matches("^[\\p{L}\\s\\'.-]+$")) {
            hasError = true;
            errorCode = 2;
        }

        return this;
    }

    public FieldValidator checkNotEmpty() {
        if (!hasError && (value == null || value.isEmpty())) {
            hasError = true;
            errorCode = 1;
        }

        return this;
    }

    public FieldValidator checkPassword() {
        if (!hasError) {
            // 10 to 72 characters, with at least one letter, one digit and one listed symbol.
            // "abcdefgh1!" passes.
            if (!value.matches("(?=.*[A-Za-z])(?=.*\\d)(?=.*[!@#$%^&*()_+|~=`{}\\[\\]:\\\";'<>?,.\\/\\-]).{10,72}")) {
                hasError = true;
                errorCode = 2;
            }
        }
        return this;
    }

    public FieldValidator checkEmail() {
        if (!hasError) {
            // Accepts anything under 255 characters that contains "@".
            if (!(value.length() < 255 && value.contains("@"))) {
                hasError = true;
                errorCode = 2;
            }
        }

        return this;
    }
}
