/*
 * Keeps the user's HealthProfile in the local database and hands changes to UpdateHealthWorker.
 * Saving optionally updates the database row first, then enqueues the worker with the profile
 * serialized to JSON. Observation streams the stored profile from the DAO. The writes are
 * Completables that do nothing until subscribed.
 */
package app.account;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import app.auth.HealthProfile;
import app.sync.SyncScheduler;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.functions.Action;
import tended.tended.database.TendedDatabase;
import tended.tended.database.dao.HealthInfoDao;
import tended.tended.sync.workers.UpdateHealthWorker;

public class HealthRepository {
    private HealthInfoDao dao;
    private WorkManager workManager;
    private com.google.gson.Gson jsonSerializer;

    public HealthRepository(TendedDatabase database,
                            WorkManager workManager,
                            com.google.gson.Gson jsonSerializer) {
        dao = database.defaultDao();
        this.workManager = workManager;
        this.jsonSerializer = jsonSerializer;
    }

    /**
     * Inserts the given profile, or a new empty HealthProfile when it is null. In both cases age
     * is set to 1 before the insert, and a given profile is modified in place.
     */
    Completable initProfile(final HealthProfile profile) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() {
                if(profile != null) {
                    profile.setAge(1);
                    dao.insert(profile);
                }
                else {
                    HealthProfile newProfile = new HealthProfile();
                    newProfile.setAge(1);
                    dao.insert(newProfile);
                }
            }
        });
    }

    /**
     * The age reset and database update run only when updateProfile is true, but the worker is
     * enqueued either way. andThen orders the steps, so the update finishes before the enqueue,
     * and a failing update skips the enqueue.
     */
    public Completable saveHealthProfile(final HealthProfile profile, final boolean updateProfile) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() {
                if(updateProfile) {
                    profile.setAge(1);
                    dao.update(profile);
                }
            }
        }).andThen(Completable.fromAction(new Action() {
            @Override
            public void run() {
                WorkManager manager = workManager;
                ExistingWorkPolicy policy = ExistingWorkPolicy.REPLACE;
                WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> requestBuilder =
                        new OneTimeWorkRequest.Builder(UpdateHealthWorker.class);
                Data.Builder inputBuilder = new Data.Builder();
                inputBuilder.putString("health_json",
                        jsonSerializer.toJson(profile));
                // The unique name "health_update" with REPLACE keeps only the latest JSON and
                // cancels an earlier request that has not finished. Network constraints hold the
                // work until a connection is available.
                manager.enqueueUniqueWork(
                        "health_update",
                        policy,
                        requestBuilder
                                .setInputData(inputBuilder.build())
                                .setConstraints(SyncScheduler.buildNetworkConstraints())
                                .build());
            }
        }));
    }

    /**
     * Direct pass-through of the DAO's stream.
     */
    public Flowable<HealthProfile> observeHealthProfile() {
        return dao.getHealthInfo();
    }
}
