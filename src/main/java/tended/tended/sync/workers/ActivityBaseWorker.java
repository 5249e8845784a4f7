package tended.tended.sync.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import java.util.Collections;
import java.util.List;

import tended.tended.pojos.activities.BaseActivity;

/**
 * Class which simply checks a list of local activities for local data, and copies it onto the
 * activity to change IFF the ID is the same.
 */
abstract class ActivityBaseWorker extends BaseWorker {

    ActivityBaseWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Changes the entries of toChange in place and returns that same list. Only local entries with
     * non-null local data count. Every toChange entry with a matching id receives that data, so
     * duplicate ids are all updated. Empty inputs leave toChange as it was.
     */
    List<BaseActivity> mergeActivities(List<BaseActivity> toChange, List<BaseActivity> localActivities) {
        for (BaseActivity local : localActivities) {
            if (local.getDate() != null) {
                for (BaseActivity remote : toChange) {
                    if (local.getId() == remote.getId()) {
                        remote.setDate(local.getDate());
                    }
                }
            }
        }
        return toChange;
    }

    /**
     * Copies local data from remote onto local when their ids match, and returns local itself.
     */
    BaseActivity mergeActivity(BaseActivity local, BaseActivity remote) {
        List<BaseActivity> single = Collections.singletonList(local);
        mergeActivities(single, Collections.singletonList(remote));
        return single.get(0);
    }

    Integer getActivityId() {
        // -1 means no activity id; it becomes null so callers need only a null check.
        int id = getInputData().getInt("activity_id", -1);
        return id == -1 ? null : id;
    }
}
