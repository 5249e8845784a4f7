/*
 * Static setter that stores the WorkManager in the FullSyncWorker's chain field.
 */
package tended.tended.sync.workers;

import androidx.work.WorkManager;

public final class FullSyncWorkerInjector {
  public static void injectScheduler(
      FullSyncWorker instance,
      WorkManager store
  ) {
    instance.chain = store;
  }
}
