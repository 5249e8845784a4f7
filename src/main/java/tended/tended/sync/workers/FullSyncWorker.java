/*
 * Starts a full sync by enqueuing other workers rather than syncing itself. Contacts are fetched
 * before activities in a sequential chain, while emergency check, mobile images, default
 * activities, profile and health run as separate parallel requests. Every request carries the same
 * network constraints and the "tended-sync" tag.
 */
package tended.tended.sync.workers;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Arrays;

import app.di.AppComponent;
import app.sync.SyncScheduler;

public class FullSyncWorker extends BaseWorker {

    /**
     * Injected WorkManager used to enqueue the sync requests.
     */
    WorkManager chain;

    public FullSyncWorker(
            Context context,
            WorkerParameters workerParams
    ) {
        super(context, workerParams);
    }

    /**
     * Each request waits for the network constraints and is tagged "tended-sync" so the whole
     * group can be found by tag.
     */
    private OneTimeWorkRequest buildRequest(Class<? extends Worker> clz) {
        return new OneTimeWorkRequest.Builder(clz)
                .setConstraints(SyncScheduler.buildNetworkConstraints())
                .addTag("tended-sync")
                .build();
    }

    @Override void accept(AppComponent component) {
        component.inject(this);
    }

    @SuppressLint("CheckResult")
    @Override public Result doWork() {
        super.doWork();

        // Get contacts, then activities, in one chain first
        chain
                .beginWith(buildRequest(GetContactsWorker.class))
                .then(buildRequest(GetActivitiesWorker.class))
                .enqueue();

        // The rest of the tasks happen in parallel
        chain
                .enqueue(Arrays.asList(
                        buildRequest(EmergencyCheckWorker.class),
                        buildRequest(GetMobileImagesWorker.class),
                        buildRequest(GetDefaultActivitiesWorker.class),
                        buildRequest(GetProfileWorker.class),
                        buildRequest(GetHealthWorker.class)
                ));

        // Returns success directly once the requests are enqueued; their outcomes do not affect
        // this worker, and resolveResult is not called here.
        return Result.success();
    }
}
