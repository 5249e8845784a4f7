/*
 * Deletes the activity named by the activity_id input on the server; with no id it succeeds at
 * once, otherwise a non-OK response or error marks the run for retry.
 */
package tended.tended.sync.workers;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.work.WorkerParameters;

import app.di.AppComponent;

public class DeleteActivityWorker extends ActivityBaseWorker {

    public DeleteActivityWorker(
            Context context,
            WorkerParameters workerParams
    ) {
        super(context, workerParams);
    }

    @Override void accept(AppComponent component) {
        component.inject(this);
    }

    @SuppressLint("CheckResult")
    @Override public Result doWork() {
        super.doWork();

        // getActivityId() maps the -1 default to null, so a missing input key counts as nothing to
        // delete.
        if (getActivityId() == null) setSuccess(true);
        else api.deleteActivity(getActivityId())
                .filter(okFilter())
                .subscribe(
                        response -> {},
                        new ErrorConsumer()
                );

        return resolveResult();
    }
}
