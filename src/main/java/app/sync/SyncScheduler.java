/*
 * Schedules background sync work through WorkManager, and every request here requires a connected
 * network. startSyncIfNeeded first lets the DfuUpdateManager check for updates. Then, if the
 * tracker reports no active work under the regular-sync tag, it replaces all sync-tagged work with
 * a one-time full sync plus a weekly periodic full sync. enqueueInitialSync instead queues the
 * default-activities and mobile-images workers alongside the periodic sync.
 */
package app.sync;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;

import java.util.concurrent.TimeUnit;

import app.activity.sos.WorkScheduler;
import app.account.DfuUpdateManager;

import tended.tended.sync.workers.FullSyncWorker;
import tended.tended.sync.workers.GetDefaultActivitiesWorker;
import tended.tended.sync.workers.GetMobileImagesWorker;

public class SyncScheduler
{
    private WorkScheduler tracker;
    private DfuUpdateManager initializer;
    private WorkManager workManager;

    SyncScheduler(WorkManager workManager, WorkScheduler tracker, DfuUpdateManager initializer)
    {
        this.workManager = workManager;
        this.tracker = tracker;
        this.initializer = initializer;
    }

    private void enqueuePeriodicFullSync()
    {
        // Repeats every 7 days with a 6-hour flex window, so each run falls in the last 6 hours of
        // its period; it carries both tags, so cancelling the sync tag also removes it.
        workManager.enqueue(new PeriodicWorkRequest.Builder(FullSyncWorker.class, 7, TimeUnit.DAYS, 6, TimeUnit.HOURS)
                .setConstraints(buildNetworkConstraints())
                .addTag("tended-sync")
                .addTag("tended-regular-sync")
                .build());
    }

    public static Constraints buildNetworkConstraints()
    {
        Constraints.Builder builder = new Constraints.Builder();
        builder.setRequiredNetworkType(NetworkType.CONNECTED);

        return builder.build();
    }

    private void enqueueFullSync()
    {
        // Cancelling first removes any earlier one-time or periodic sync, so the periodic request
        // added below is not duplicated.
        workManager.cancelAllWorkByTag("tended-sync");

        workManager.enqueue(new OneTimeWorkRequest.Builder(FullSyncWorker.class)
                .setConstraints(buildNetworkConstraints())
                .addTag("tended-sync")
                .build());

        enqueuePeriodicFullSync();
    }

    public void cancelAll(){
        workManager.cancelAllWork();
    }

    /**
     * These requests get no tag, so cancelAllWorkByTag in enqueueFullSync leaves them alone; only
     * cancelAll removes them.
     */
    public void enqueueWorker(Class<? extends Worker> cls){
        workManager.enqueue(
            new OneTimeWorkRequest.Builder(cls)
            .setConstraints(buildNetworkConstraints())
            .build());
    }

    public void startSyncIfNeeded()
    {
        initializer.checkForUpdatesIfDue();

        //one time sync
        if(!tracker.hasActiveWork("tended-regular-sync"))
        {
            enqueueFullSync();
        }
    }

    public void enqueueInitialSync(){
        workManager.enqueue(new OneTimeWorkRequest.Builder(GetDefaultActivitiesWorker.class)
                .setConstraints(buildNetworkConstraints())
                .addTag("tended-sync")
                .build());

        workManager.enqueue(new OneTimeWorkRequest.Builder(GetMobileImagesWorker.class)
                .setConstraints(buildNetworkConstraints())
                .addTag("tended-sync")
                .build());

        enqueuePeriodicFullSync();
    }
}
