/*
 * Room DAO for activities; addNewActivity picks the next negative id from getMaxId before
 * inserting.
 */
package tended.tended.database.dao;

import java.util.Date;
import java.util.List;

import tended.tended.pojos.activities.Activity;
import tended.tended.pojos.activities.BaseActivity;

public abstract class ActivityDao {
    public abstract io.reactivex.Flowable<List<Activity>> getAllActivities();

    public abstract io.reactivex.Flowable<List<Activity>> getAllActivitiesWithState();

    public abstract io.reactivex.Single<Activity> getActivity(int activityId);

    public abstract long insertActivity(BaseActivity activity);

    public abstract void updateActivity(BaseActivity activity);

    public abstract void deleteActivityEntity(BaseActivity activity);

    protected abstract long getMaxId();

    public abstract void deleteActivity(int id);

    public abstract void setTimeLastStarted(int activityId, Date timeOfLastStarted);

    public abstract void swapActivityIds(long fromId, long toId);


    // Full implementation of activity add
    // These are custom activities so ids range between -2 and -inf
    public long addNewActivity(BaseActivity baseActivity) {
        // Steps one below getMaxId's result; for example -4 gives -5, while 0 or any positive
        // result gives -1 or more and is lifted to -2.
        long nextCustomId = getMaxId() - 1;
        if (nextCustomId >= -1L)
            nextCustomId = -2L;
        // The cast keeps only the low 32 bits, so the stored id matches the returned long only
        // within int range.
        baseActivity.setId((int)nextCustomId);
        insertActivity(baseActivity);
        // Returns the computed id, not insertActivity's row id.
        return nextCustomId;
    }
}
