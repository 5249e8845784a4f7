/*
 * Fetches the contact list from the API and, on an OK response with results, inserts all of it
 * through the DAO; a non-OK response or error marks the run for retry.
 */
package tended.tended.sync.workers;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.work.WorkerParameters;

import app.di.AppComponent;
import tended.tended.database.dao.ActivityDao2;

public class GetContactsWorker extends BaseWorker {

    private ActivityDao2 contactDao;

    public GetContactsWorker(
            Context context,
            WorkerParameters workerParams
    ) {
        super(context, workerParams);
    }

    @Override void accept(AppComponent component) {
        component.inject(this);

        // contactDao comes from workInputDao(), and its insertAll receives the contact results.
        contactDao = database.workInputDao();
    }

    @SuppressLint("CheckResult")
    @Override public Result doWork() {
        super.doWork();

        api.getContacts()
                .filter(okFilter())
                .subscribe(
                        response -> {
                            // Results are non-null here because okFilter rejects responses without
                            // them.
                            contactDao.insertAll(response.getResults());

                        },
                        new ErrorConsumer()
                );

        return resolveResult();
    }
}
