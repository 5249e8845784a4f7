/*
 * Wraps WorkManager so that each request enqueued through it is also recorded in the database as a
 * Session holding the request UUID and its input data as JSON. Work is found by tag: WorkManager
 * is asked for the tag's work, and the first entry that is running or enqueued is taken.
 * cancelWork, observeWorkOutput and hasActiveWork all build on that lookup. observeWorkOutput
 * reads the stored row for that UUID and turns its JSON back into a map.
 */
package app.activity.sos;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;

import app.auth.Session;

import tended.tended.database.TendedDatabase;
import tended.tended.database.dao.WorkInputDao;

public final class WorkScheduler {

    private androidx.work.WorkManager workManager;
    private WorkInputDao workTagDao;
    private com.google.gson.Gson gson;

    WorkScheduler(androidx.work.WorkManager workManager, TendedDatabase db, com.google.gson.Gson gson) {
        this.workManager = workManager;
        this.workTagDao = db.notificationDao();
        this.gson = gson;
    }

    private void recordTag(androidx.work.OneTimeWorkRequest workRequest, androidx.work.Data workData) {
        // The Data key-value map is serialized to JSON and stored against the request's UUID, the
        // same id that cancelWork and observeWorkOutput later use.
        String jsonTags = gson.toJson(workData.getKeyValueMap());
        workTagDao.insert(new Session(workRequest.getId(), jsonTags));
    }

    private androidx.work.WorkInfo findActiveWork(String tag) {
        // future.get blocks the calling thread until WorkManager answers. Any exception during the
        // lookup is swallowed and gives null, the same result as having no active work.
        Future<List<androidx.work.WorkInfo>> future = workManager.getWorkInfosByTag(tag);

        try {
            for (androidx.work.WorkInfo workInfo : future.get()) {
                if (workInfo.getState() == androidx.work.WorkInfo.State.RUNNING ||
                        workInfo.getState() == androidx.work.WorkInfo.State.ENQUEUED) {
                    return workInfo;
                }
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    public void enqueueWork(androidx.work.OneTimeWorkRequest workRequest, androidx.work.Data workData) {
        // The row is written before enqueueing, so it exists by the time the work can run.
        recordTag(workRequest, workData);
        workManager.enqueue((androidx.work.WorkRequest) workRequest);
    }

    public void enqueueUniqueWork(String tag, androidx.work.ExistingWorkPolicy policy, androidx.work.OneTimeWorkRequest workRequest, androidx.work.Data workData) {
        recordTag(workRequest, workData);
        // The policy decides what happens when work with this unique name already exists; the row
        // is recorded either way.
        workManager.enqueueUniqueWork(tag, policy, workRequest);
    }

    public boolean cancelWork(String tag) {
        androidx.work.WorkInfo workInfo = findActiveWork(tag);

        if (workInfo != null) {
            // Only the first active request's row is deleted, while cancelAllWorkByTag cancels
            // every request with the tag.
            workTagDao.deleteByUuid(workInfo.getId());
            workManager.cancelAllWorkByTag(tag);
        }
        return workInfo != null;
    }

    public io.reactivex.Maybe<Map<String, Object>> observeWorkOutput(String tag) {
        androidx.work.WorkInfo workInfo = findActiveWork(tag);

        if (workInfo == null) {
            // With no running or enqueued work, the caller gets an empty Maybe rather than an
            // error.
            return io.reactivex.Maybe.empty();
        } else {

            UUID workUuid = workInfo.getId();

            return workTagDao.observeByUuid(workUuid)
                    .map(new io.reactivex.functions.Function<Session, Map<String, Object>>() {
                        @Override
                        public Map<String, Object> apply(Session workOutput) {

                            // Reads the JSON from the Session's label and parses it into an
                            // untyped Map.
                            return gson.fromJson(workOutput.getLabel(), Map.class);
                        }
                    });
        }
    }

    public boolean hasActiveWork(String tag) {
        return findActiveWork(tag) != null;
    }
}
