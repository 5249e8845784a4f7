/*
 * Deletes the contact named by the contact_id input on the server; a missing id succeeds at once,
 * and a non-OK response or error marks the run for retry.
 */
package tended.tended.sync.workers;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.work.WorkerParameters;

import app.di.AppComponent;

public class DeleteContactWorker extends BaseWorker {

    public DeleteContactWorker(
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

        // -1 is the default when the key is absent and is treated as nothing to delete.
        int id = getInputData().getInt("contact_id", -1);

        if (id == -1) setSuccess(true);
        else api.deleteContact(id)
                .filter(okFilter())
                .subscribe(
                        response -> {},
                        new ErrorConsumer()
                );

        return resolveResult();
    }
}
