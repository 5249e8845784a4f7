/*
 * Reconciles the local emergency state with the server's. The emergency status from the API is
 * zipped with the SosController's saved activity, and when the server's activated flag or activity
 * id differs from what is stored locally, the repository's active activity is replaced. A non-OK
 * response or an error marks the run for retry.
 */
package tended.tended.sync.workers;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.work.WorkerParameters;

import app.account.ActivityRepository;
import app.activity.sos.SosController;
import app.auth.ActivityStatus;
import app.di.AppComponent;
import tended.tended.pojos.activities.Activity;

public class EmergencyCheckWorker extends BaseWorker {

    ActivityRepository activityRepository;
    SosController linkRepository;

    public EmergencyCheckWorker(
            Context context,
            WorkerParameters workerParams
    ) {
        super(context, workerParams);
    }

    /**
     * Id -1 stands in when no activity is saved, so zip still emits and any real server id
     * compares unequal.
     */
    private Activity placeholderActivity() {
        Activity activity = new Activity();
        activity.setId(-1);
        return activity;
    }

    @Override void accept(AppComponent component) {
        component.inject(this);
    }

    @SuppressLint("CheckResult")
    @Override public Result doWork() {
        super.doWork();

        // zipWith needs both sides to emit; defaultIfEmpty guarantees the local side does, so only
        // a filtered-out response stops the check.
        api.getEmergencyActivities()
                .filter(okFilter())
                .zipWith(
                        linkRepository.loadActivity().defaultIfEmpty(placeholderActivity()),
                        (r, c) -> {
                            ActivityStatus status = r.getResults();
                            boolean emergencyActive = activityRepository.isEmergencyActive();
                            int activityId = c.getId();

                            // If our saved state or our saved activity id is not the same
                            if (status.getActivated() != emergencyActive || (status.getActivated() && status.getActivityId() != activityId)) {
                                Activity activity = null;
                                boolean isEmergency = false;

                                // When the server reports no emergency, activity stays null and
                                // isEmergency false, clearing the active activity.
                                if (status.getActivated()) {
                                    activity = new Activity();
                                    activity.setId(status.getActivityId());
                                    isEmergency = true;
                                }

                                // Fire-and-forget; its completion is not waited on before the
                                // worker returns.
                                activityRepository.updateActiveActivity(activity, isEmergency).subscribe();
                            }

                            // The zip function must return a non-null value; this object only
                            // signals that the check ran.
                            return new Object();
                        }
                )
                .doOnError(new ErrorConsumer())
                .subscribe();

        return resolveResult();
    }
}
