package tended.tended.sync.workers;

import androidx.work.t;

/**
 * Sets the scheduler field of FullSyncWorker.
 */
public final class FullSyncWorkerInjector {
  public static void injectScheduler(
      FullSyncWorker instance,
      t store
  ) {
    instance.scheduler = store;
  }
}
