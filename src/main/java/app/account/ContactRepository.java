package app.account;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.HashMap;
import java.util.List;

import app.api.ApiService;
import app.auth.ApiResponse;
import app.auth.EmergencyContact;
import app.sync.SyncScheduler;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import tended.tended.database.TendedDatabase;
import tended.tended.database.dao.ContactDao;
import tended.tended.pojos.activities.Activity;
import tended.tended.sync.workers.DeleteContactWorker;

public class ContactRepository {

    private ApiService apiClient;
    private ContactDao contactDao;
    private WorkManager workManager;
    private ActivityRepository activityRepository;

    /**
     * This repository is used to perform operations on the Contact table across the app. Deleted
     * contacts are sent to the backend through work manager.
     */
    ContactRepository(ApiService client, TendedDatabase database, WorkManager workManager, ActivityRepository activityRepository) {
        this.apiClient = client;
        this.contactDao = database.workInputDao();
        this.workManager = workManager;
        this.activityRepository = activityRepository;
    }

    /**
     * Deletes a contact from Room, as long as it is not the only contact of the currently active
     * activity, and enqueues its deletion on the backend.
     */
    public Completable deleteContact(final EmergencyContact contact) {
        // The check must finish before anything is deleted. If it errors or says this is the only
        // contact, nothing is removed locally or enqueued.
        return isOnlyContactForActiveActivity(contact)
                .flatMapCompletable(new Function<Boolean, CompletableSource>() {
                    @Override public CompletableSource apply(Boolean isOnlyContact) {
                        if (isOnlyContact) {
                            return Completable.error(new RuntimeException("Contact can't be deleted" +
                                    "when it's the only one left for the currently active " +
                                    "activity!"));
                        } else {
                            // The Room row is removed before the backend delete is enqueued, so
                            // observeContacts drops the contact without waiting for the network.
                            contactDao.delete(contact);

                            workManager.enqueue(new OneTimeWorkRequest.Builder(DeleteContactWorker.class)
                                    .setInputData(new Data.Builder()
                                            .putInt("contact_id", contact.getId())
                                            .build())
                                    .setConstraints(SyncScheduler.buildNetworkConstraints())
                                    .build());

                            return Completable.complete();
                        }
                    }
                });
    }

    public Flowable<List<EmergencyContact>> observeContacts() {
        return contactDao.getActivities();
    }

    /**
     * Issues an API call to create the contacts on the backend. If it succeeds, the contacts are
     * saved in Room with the IDs returned by the backend.
     *
     * @param contacts The non-synced contacts to insert into backend
     * @return A request that returns a response with the status of the API call
     */
    public Single<ApiResponse> syncContacts(final List<EmergencyContact> contacts) {
        HashMap<String, List<EmergencyContact>> payload
                = new HashMap<>();
        payload.put("contacts", contacts);

        return apiClient.createContacts(payload)
                .flatMap(new Function<ApiResponse<HashMap<String, List<Integer>>>, SingleSource<ApiResponse>>() {
                    @Override public SingleSource<ApiResponse> apply(ApiResponse<HashMap<String, List<Integer>>> response) {
                        // Contacts are stored locally only after an 'OK' status with results. The
                        // returned response carries only the status, never the IDs.
                        if (response.getStatus().equals("OK") && response.getResults() != null) {
                            List<Integer> generatedContactIds = response.getResults().get("ids");

                            if (generatedContactIds != null) {
                                // IDs are matched to contacts by position, so the backend must
                                // return them in request order.
                                for (int i = 0; i < generatedContactIds.size(); i++) {
                                    contacts.get(i).setId(generatedContactIds.get(i));
                                    contactDao.insert(contacts.get(i));
                                }
                            }
                        }
                        return Single.just(new ApiResponse((response.getStatus())));
                    }
                });
    }


    /**
     * Checks whether the contact is the only contact of the currently active activity.
     *
     * @param contact The contact to check if it is the last remaining one WITH ID.
     * @return Rx single that emits true if it is the last remaining one, false otherwise
     */
    public Single<Boolean> isOnlyContactForActiveActivity(final EmergencyContact contact) {
        // A null ID is rejected as an error rather than answered with false.
        if (contact.getId() == null) {
            return Single.error(new RuntimeException("The contact ID must not be null"));
        } else {
            return activityRepository.getCurrentActivity()
                    .flatMap(new Function<Activity, MaybeSource<Boolean>>() {
                        @Override public MaybeSource<Boolean> apply(Activity activity) {
                            List<Integer> contacts = activity.getContacts();
                            // True only when the active activity's single contact is this one. For
                            // example, contacts [7] and ID 7 give true, while [7, 9] gives false.
                            return Maybe.just(contacts.contains(contact.getId()) && contacts.size() == 1);
                        }
                    })
                    .defaultIfEmpty(false)
                    .toSingle();
        }
    }
}
