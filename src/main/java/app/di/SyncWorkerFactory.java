package app.di;

import e.b.d_2;
import e.b.h_2;
import tended.tended.sync.workers.TendedWorkerFactory;

/**
 * Supplies a TendedWorkerFactory and takes no providers.
 */
public final class SyncWorkerFactory implements d_2<TendedWorkerFactory> {
  private final ServiceModule module;

  public SyncWorkerFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public TendedWorkerFactory get() {
    return provideSyncWorker(module);
  }

  /**
   * Every call returns a new TendedWorkerFactory from the module.
   */
  public static TendedWorkerFactory provideSyncWorker(ServiceModule module) {
    return h_2
        .a(module.provideSyncWorker(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SyncWorkerFactory create(ServiceModule module) {
    return new SyncWorkerFactory(module);
  }
}
