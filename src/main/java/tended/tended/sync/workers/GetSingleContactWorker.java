/*
 * Syncs one contact, identified by the "contact_id" input, from the server. A NOT_FOUND response
 * deletes the contact locally; if it was the only contact of the active activity, the worker first
 * shows a notification and stops that activity. Any other response is written with an update,
 * falling back to an insert. A missing id is read as -1 and ends the run as successful.
 */
package tended.tended.sync.workers;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import app.account.ContactRepository;
import app.auth.ApiResponse;
import app.auth.EmergencyContact;
import app.di.AppComponent;
import app.activity.sos.SosController;

import javax.inject.Inject;

import tended.tended.R;
import tended.tended.database.dao.ActivityDao2;

public class GetSingleContactWorker extends BaseWorker {

    @Inject
    ContactRepository contactService;
    @Inject
    SosController notifier;
    private ActivityDao2 contactDao;

    public GetSingleContactWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    void accept(AppComponent component) {
        component.inject(this);
        contactDao = database.workInputDao();
    }

    @SuppressLint("CheckResult")
    @NonNull
    @Override
    public Result doWork() {
        super.doWork();
        int contactId = getInputData().getInt("contact_id", -1);
        if (contactId == -1) {
            setSuccess(true);
        } else {
            api.getContact(contactId)
                    .filter(filterResponses(new String[]{"NOT_FOUND"}))
                    .flatMapCompletable((io.reactivex.functions.Function<ApiResponse<EmergencyContact>, io.reactivex.CompletableSource>) contactApiResponse -> {
                        if (contactApiResponse.getStatus().equals("NOT_FOUND")) {
                            // Only the id matters for this check, so the contact is built with its
                            // other two fields null.
                            return contactService.isOnlyContactForActiveActivity(
                                    new EmergencyContact(contactId, null, null))
                                    .doOnSuccess((io.reactivex.functions.Consumer<Boolean>) onlyContact -> {
                                        if (onlyContact) {
                                            showNotification(R.string.fcm_contact_deleted);
                                            notifier.stopWithReason(3);
                                        }
                                        // The contact is deleted whether or not it was the only
                                        // contact.
                                        contactDao.deleteById(contactId);
                                    })
                                    .ignoreElement();
                        } else {
                            EmergencyContact emergencyContact = contactApiResponse.getResults();
                            // The id from the input replaces whatever the response body holds, so
                            // the row written is the one that was requested.
                            emergencyContact.setId(contactId);
                            // update returns the number of rows changed; 0 means no row with this
                            // id exists yet, so the contact is inserted instead.
                            if (contactDao.update(emergencyContact) == 0) {
                                contactDao.insert(emergencyContact);
                            }
                            return io.reactivex.Completable.complete();
                        }
                    })
                    .subscribe(() -> {
                    }, new ErrorConsumer());
        }
        return resolveResult();
    }
}
