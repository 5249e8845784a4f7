package app.activity.sos;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;

import app.auth.Session;

import tended.tended.database.TendedDatabase;
import tended.tended.database.dao.WorkInputDao;

/**
 * Stores a row for each request it queues. The row holds the work data as JSON, so output can be
 * looked up later by UUID.
 */
public final class WorkScheduler {

    private androidx.work.t workManager;
    private WorkInputDao workTagDao;
    private d.c.c.f_2 gson;

    WorkScheduler(androidx.work.t workManager, TendedDatabase db, d.c.c.f_2 gson) {
        this.workManager = workManager;
        this.workTagDao = db.notificationDao();
        this.gson = gson;
    }

    /**
     * Both enqueue methods call this before handing the request to workManager, so the row exists
     * before the work is queued.
     */
    private void recordTag(androidx.work.m_2 workRequest, androidx.work.e_2 workData) {
        String jsonTags = gson.a(workData.a());
        workTagDao.insert(new Session(workRequest.a(), jsonTags));
    }

    /**
     * Blocks the calling thread on future.get(). Returns the first RUNNING or ENQUEUED entry for
     * the tag. Any exception, including interruption, yields null.
     */
    private androidx.work.s findActiveWork(String tag) {
        Future<List<androidx.work.s>> future = workManager.b(tag);

        try {
            for (androidx.work.s workInfo : future.get()) {
                if (workInfo.b() == androidx.work.s.a_2.RUNNING ||
                        workInfo.b() == androidx.work.s.a_2.ENQUEUED) {
                    return workInfo;
                }
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    public void enqueueWork(androidx.work.m_2 workRequest, androidx.work.e_2 workData) {
        recordTag(workRequest, workData);
        workManager.a((androidx.work.u) workRequest);
    }

    public void enqueueUniqueWork(String tag, androidx.work.f_2 policy, androidx.work.m_2 workRequest, androidx.work.e_2 workData) {
        recordTag(workRequest, workData);
        workManager.a(tag, policy, workRequest);
    }

    /**
     * Does nothing unless active work is found. Then it deletes that work's stored row and cancels
     * by tag. The return value says whether anything was found.
     */
    public boolean cancelWork(String tag) {
        androidx.work.s workInfo = findActiveWork(tag);

        if (workInfo != null) {
            workTagDao.deleteByUuid(workInfo.a());
            workManager.a(tag);
        }
        return workInfo != null;
    }

    public f.b.m_2<Map<String, Object>> observeWorkOutput(String tag) {
        androidx.work.s workInfo = findActiveWork(tag);

        if (workInfo == null) {
            return f.b.m_2.h();
        } else {

            UUID workUuid = workInfo.a();

            // The stored label is parsed from JSON into a map. Its keys are whatever recordTag
            // wrote for this UUID.
            return workTagDao.observeByUuid(workUuid)
                    .e(new f.b.g0.h_2<Session, Map<String, Object>>() {
                        @Override
                        public Map<String, Object> a(Session workOutput) {

                            return gson.a(workOutput.getLabel(), Map.class);
                        }
                    });
        }
    }

    /**
     * Blocks the same way findActiveWork does.
     */
    public boolean hasActiveWork(String tag) {
        return findActiveWork(tag) != null;
    }
}
