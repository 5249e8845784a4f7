/*
 * Dagger factory for SyncScheduler, whose constructor is package-private, so only code in this
 * package, such as this factory, can build one. get resolves the WorkManager, tracker and
 * DfuUpdateManager providers on each call, while newInstance takes already-resolved values.
 */
package app.sync;

import androidx.work.WorkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.activity.sos.WorkScheduler;
import app.account.DfuUpdateManager;

public final class SyncSchedulerFactory implements Factory<SyncScheduler> {
  private final Provider<WorkManager> workManager;

  private final Provider<WorkScheduler> tracker;

  private final Provider<DfuUpdateManager> initializer;

  public SyncSchedulerFactory(Provider<WorkManager> workManager,
      Provider<WorkScheduler> tracker, Provider<DfuUpdateManager> initializer) {
    this.workManager = workManager;
    this.tracker = tracker;
    this.initializer = initializer;
  }

  @Override
  public SyncScheduler get() {
    // Arguments follow the constructor order of work manager, tracker, then update manager; a
    // provider that throws aborts the build.
    return new SyncScheduler(workManager.get(), tracker.get(), initializer.get());
  }

  public static SyncSchedulerFactory create(Provider<WorkManager> workManager,
      Provider<WorkScheduler> tracker, Provider<DfuUpdateManager> initializer) {
    return new SyncSchedulerFactory(workManager, tracker, initializer);
  }

  public static SyncScheduler newInstance(WorkManager workManager,
      WorkScheduler tracker, DfuUpdateManager initializer) {
    return new SyncScheduler(workManager, tracker, initializer);
  }
}
