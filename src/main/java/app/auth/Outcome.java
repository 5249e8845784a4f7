/*
 * Pairs an enabled flag with an optional integer code, which stays null when the one-argument
 * constructor is used.
 */
package app.auth;

public class Outcome {
    private boolean enabled;

    private Integer code;

    public Outcome(boolean enabled) {
        this.enabled = enabled;
        code = null;
    }

    public Outcome(boolean enabled, Integer code) {
        this.enabled = enabled;
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
