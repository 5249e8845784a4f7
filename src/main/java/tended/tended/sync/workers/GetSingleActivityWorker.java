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

import f.b.b0;
import f.b.x;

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

    private void saveActivity(@NonNull final BaseActivity activity) {
        database.runInTransaction(new Runnable() {
            @Override
            public void run() {
                if (activity.getMediaId() != null) {
                    int id = activity.getMediaId();
                    mediaDao.deleteById(id);
                }
                activityDao.insertActivity(activity);

                Iterator<Integer> iterator = activity.getContacts().iterator();

                while (iterator.hasNext()) {
                    int contact = iterator.next();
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
        activityDao = database.getActivityDao();
        activityContactDao = database.getActivityContactDao();
        mediaDao = database.getTaskDao();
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
                    .a(filterResponses(new String[]{"NOT_FOUND"}))
                    .b((f.b.g0.h_2<ApiResponse<BaseActivity>, f.b.b_2>) activityApiResponse -> {
                        if (activityApiResponse.getStatus().equals("NOT_FOUND")) {
                            if (notifier.isActiveActivity(getActivityId())) {
                                showNotification(R.string.fcm_activity_deleted);
                                notifier.setState(3);
                            }
                            activityDao.deleteActivity(getActivityId());
                            return f.b.b_2.f();
                        } else {
                            BaseActivity baseActivity = activityApiResponse.getResults();
                            return activityDao.getActivity(getActivityId())
                                    .e((f.b.g0.h_2<BaseActivity, BaseActivity>) activity -> mergeActivity(baseActivity, activity))
                                    .f((f.b.g0.h_2<Throwable, b0<BaseActivity>>) throwable -> {
                                        if (throwable instanceof EmptyResultSetException) {
                                            return x.b(baseActivity);
                                        } else {
                                            return x.b(
                                                    new RuntimeException(
                                                            "Error when getting single activity from local cache",
                                                            throwable));
                                        }
                                    })
                                    .c((f.b.g0.f_2<BaseActivity>) activity -> {
                                        saveActivity(activity);
                                        notifier.onActivityUpdated(activity);
                                    })
                                    .e();
                        }
                    }).a(() -> {
            }, new ErrorConsumer());
        }
        return resolveResult();
    }
}
