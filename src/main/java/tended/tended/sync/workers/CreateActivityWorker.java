/*
 * Uploads a locally created activity, named by the activity_id input, and then moves local records
 * over to the server's id. The pending activity is read synchronously, posted through the API, and
 * an OK response's "id" result drives the id swap in the DAO, an id update on the SosController
 * when that activity is the current one, and a final repository sync. With no activity_id the run
 * ends as success without any call.
 */
package tended.tended.sync.workers;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.work.WorkerParameters;

import app.account.ActivityRepository;
import app.activity.sos.SosController;
import app.di.AppComponent;
import tended.tended.database.dao.ActivityDao;
import tended.tended.pojos.activities.Activity;

public class CreateActivityWorker extends ActivityBaseWorker {

    ActivityRepository activityRepository;
    SosController linkRepository;

    private ActivityDao activityDao;

    public CreateActivityWorker(
            Context context,
            WorkerParameters workerParams
    ) {
        super(context, workerParams);
    }

    @Override void accept(AppComponent component) {
        component.inject(this);

        activityDao = database.activityDao();
    }

    @SuppressLint("CheckResult")
    @Override public Result doWork() {
        super.doWork();

        if (getActivityId() == null) {
            setSuccess(true);
        }
        else {
            // blockingGet waits here on the worker thread so the pending activity is available
            // before the request is built.
            Activity pending = activityRepository.observeActivity(getActivityId()).blockingGet();

            api.createActivity(pending)
                    .filter(okFilter())
                    .flatMapCompletable(response -> {

                        // Read before the swap, so it still carries the local id when compared
                        // below.
                        Activity current = activityRepository.getCurrentActivity().blockingGet();

                        // results is keyed by name; a missing "id" key would fail to unbox and
                        // reach ErrorConsumer, marking a retry.
                        long remoteId = response.getResults().get("id");
                        // Swap first so the later sync works against rows already carrying
                        // remoteId.
                        activityDao.swapActivityIds(pending.getId(), remoteId);

                        // Only the running activity needs its link updated; if the ids already
                        // match, e.g. local 5 and remote 5, nothing changes.
                        if (current != null && current.getId() == pending.getId() && current.getId() != remoteId) {
                            linkRepository.updateActivityId(pending.getId(), (int) remoteId).subscribe();
                        }

                        return activityRepository.syncPendingActivity(pending.getId(), remoteId);
                    })
                    .subscribe(
                            () -> {},
                            new ErrorConsumer()
                    );
        }

        return resolveResult();
    }
}
