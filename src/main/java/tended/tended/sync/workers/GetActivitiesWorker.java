/*
 * Replaces local activities with the server's list while keeping locally stored dates. The API
 * response is zipped with the first snapshot of all local activities, mergeActivities copies each
 * local non-null date onto the remote activity with the same id, and the merged list is written in
 * one database transaction together with its contact links, after removing old image rows. A
 * non-OK response or error marks the run for retry.
 */
package tended.tended.sync.workers;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.List;

import app.auth.ActivityContact;
import app.di.AppComponent;
import io.reactivex.functions.Consumer;
import tended.tended.database.dao.ActivityContactDao;
import tended.tended.database.dao.ActivityDao;
import tended.tended.database.dao.TaskDao;
import tended.tended.pojos.activities.BaseActivity;

public class GetActivitiesWorker extends ActivityBaseWorker {

    private ActivityDao activityDao;
    private ActivityContactDao activityLinkDao;
    /**
     * Obtained from reminderDao(); used here only to delete rows by mobile image id.
     */
    private TaskDao imageDao;

    public GetActivitiesWorker(
            Context context,
            WorkerParameters workerParams
    ) {
        super(context, workerParams);
    }

    @Override
    void accept(AppComponent component) {
        component.inject(this);
        activityDao = database.activityDao();
        activityLinkDao = database.activityContactDao();
        imageDao = database.reminderDao();
    }

    @SuppressLint("CheckResult")
    @Override
    public Result doWork() {
        super.doWork();

        // firstElement takes one snapshot of the local list and defaultIfEmpty supplies an empty
        // list, so the zip still emits on a first sync; the raw cast lets Activity rows pass as
        // BaseActivity.
        api.getActivities()
                .filter(okFilter())
                .zipWith(
                        activityDao.getAllActivities()
                                .firstElement()
                                .defaultIfEmpty(new ArrayList<>()),
                        (response, activityList) -> mergeActivities(response.getResults(), (List<BaseActivity>) (List) activityList)
                )
                .subscribe(new Consumer<List<BaseActivity>>() {
                    @Override
                    public void accept(List<BaseActivity> baseActivities) {
                        // One transaction per sync, so a failure partway leaves none of the image
                        // deletes, activity inserts or links applied.
                        database.runInTransaction(new Runnable() {
                            @Override
                            public void run() {
                                for (BaseActivity activity : baseActivities) {
                                    // Ensure we delete any pre-existing images
                                    if (activity.getMobileImageId() != null) {
                                        int id = activity.getMobileImageId();
                                        // The image row keyed by this activity's mobile image id
                                        // is removed before the activity is stored.
                                        imageDao.deleteById(id);
                                    }

                                    activityDao.insertActivity(activity);

                                    for (int contactId : activity.getContacts()) {
                                        // One link row per contact id; an empty contact list
                                        // stores the activity with no links.
                                        activityLinkDao.insert(new ActivityContact(activity.getId(), contactId));
                                    }
                                }
                            }
                        });
                    }
                }, new ErrorConsumer());

        return resolveResult();
    }
}
