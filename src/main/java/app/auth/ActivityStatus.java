package app.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Whether emergency mode is active on the backend, and for which activity.
 */
public class ActivityStatus {

    @SerializedName("activated")
    @Expose
    private Boolean activated;

    @SerializedName("activity_id")
    @Expose
    private Integer activityId;

    public ActivityStatus(Boolean activated, Integer activityId) {
        this.activated = activated;
        this.activityId = activityId;
    }

    public Boolean getActivated() {
        return activated;
    }

    public Integer getActivityId() {
        return activityId;
    }
}
