package app.auth;

/**
 * Links an activity to one of its emergency contacts (table activities_contacts).
 */
public class ActivityContact {

    private long activityId;

    private long contactId;

    public ActivityContact(long activityId, long contactId) {
        this.activityId = activityId;
        this.contactId = contactId;
    }

    public long getActivityId() {
        return activityId;
    }

    public long getContactId() {
        return contactId;
    }
}
