package app.auth;

/**
 * The state of the current activity and the reason it was stopped. getType and getStopReason read
 * the same two values as getState and getReason.
 */
public class ActivityState {

    private int state;

    private int reason;

    public ActivityState(int state, int reason) {
        this.state = state;
        this.reason = reason;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return state;
    }

    public int getReason() {
        return reason;
    }

    public int getStopReason() {
        return reason;
    }
}
