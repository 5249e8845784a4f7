/*
 * Syncs one activity, whose id comes from getActivityId, from the server into the local database.
 * A NOT_FOUND response deletes the local copy; if the SosController reports it as the current
 * activity, it first shows a notification and stops it. Otherwise the server copy is merged with
 * any local copy by mergeActivity, saved with its contact links in one transaction, and then
 * passed to the controller. A missing id ends the run as successful without any request.
 */
package tended.tended.sync.workers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import androidx.annotation.NonNull;
import androidx.room.EmptyResultSetException;
import androidx.work.WorkerParameters;

import app.auth.ActivityContact;
import app.auth.ApiResponse;
import app.di.AppComponent;
import app.activity.sos.SosController;

import io.reactivex.SingleSource;
import io.reactivex.Single;

import java.util.Iterator;

import javax.inject.Inject;

import tended.tended.R;
import tended.tended.database.dao.ActivityContactDao;
import tended.tended.database.dao.ActivityDao;
import tended.tended.database.dao.TaskDao;
import tended.tended.pojos.activities.BaseActivity;

public class GetSingleActivityWorker extends ActivityBaseWorker {

    @Inject
    SosController notifier;
    private ActivityDao activityDao;
    private ActivityContactDao activityContactDao;
    private TaskDao mediaDao;

    public GetSingleActivityWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Runs in one Room transaction, so the media deletion, the activity insert and the contact
     * links succeed or fail together. It removes the media row named by the activity's image id,
     * inserts the activity, then links each contact id.
     */
    private void saveActivity(@NonNull final BaseActivity activity) {
        database.runInTransaction(new Runnable() {
            @Override
            public void run() {
                if (activity.getMobileImageId() != null) {
                    int id = activity.getMobileImageId();
                    mediaDao.deleteById(id);
                }
                activityDao.insertActivity(activity);

                Iterator<Integer> iterator = activity.getContacts().iterator();

                while (iterator.hasNext()) {
                    int contact = iterator.next();
                    // A constraint violation on one link is swallowed, so an existing link does
                    // not stop the remaining contacts from being added.
                    try {
                        activityContactDao.insert(new ActivityContact(activity.getId(), contact));
                    } catch (SQLiteConstraintException e) {
                        //if duplicate
                    }
                }
            }
        });
    }

    @Override
    void accept(AppComponent component) {
        component.inject(this);
        activityDao = database.activityDao();
        activityContactDao = database.activityContactDao();
        mediaDao = database.reminderDao();
    }

    @SuppressLint("CheckResult")
    @NonNull
    @Override
    public Result doWork() {
        super.doWork();
        Integer aid = getActivityId();
        if (aid == null) {
            setSuccess(true);
        } else {
            api.getActivity(aid)
                    .filter(filterResponses(new String[]{"NOT_FOUND"}))
                    .flatMapCompletable((io.reactivex.functions.Function<ApiResponse<BaseActivity>, io.reactivex.Completable>) activityApiResponse -> {
                        if (activityApiResponse.getStatus().equals("NOT_FOUND")) {
                            // The notification and stop happen only when the deleted activity is
                            // the current one; the local row is deleted either way.
                            if (notifier.isCurrentActivity(getActivityId())) {
                                showNotification(R.string.fcm_activity_deleted);
                                notifier.stopWithReason(3);
                            }
                            activityDao.deleteActivity(getActivityId());
                            return io.reactivex.Completable.complete();
                        } else {
                            BaseActivity baseActivity = activityApiResponse.getResults();
                            return activityDao.getActivity(getActivityId())
                                    .map((io.reactivex.functions.Function<BaseActivity, BaseActivity>) activity -> mergeActivity(baseActivity, activity))
                                    .onErrorResumeNext((io.reactivex.functions.Function<Throwable, SingleSource<BaseActivity>>) throwable -> {
                                        // With no local copy, the server copy is saved as it is.
                                        // Any other read error is wrapped and ends the run through
                                        // ErrorConsumer.
                                        if (throwable instanceof EmptyResultSetException) {
                                            return Single.just(baseActivity);
                                        } else {
                                            return Single.error(
                                                    new RuntimeException(
                                                            "Error when getting single activity from local cache",
                                                            throwable));
                                        }
                                    })
                                    .doOnSuccess((io.reactivex.functions.Consumer<BaseActivity>) activity -> {
                                        saveActivity(activity);
                                        // This is called after saving, so the controller receives
                                        // the same merged activity that was stored.
                                        notifier.updateIfCurrent(activity);
                                    })
                                    .ignoreElement();
                        }
                    }).subscribe(() -> {
            }, new ErrorConsumer());
        }
        return resolveResult();
    }
}
