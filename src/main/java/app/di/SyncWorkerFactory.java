/*
 * Supplies a TendedWorkerFactory through ServiceModule.provideSyncWorker. It needs no context or
 * other dependency.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import tended.tended.sync.workers.TendedWorkerFactory;

public final class SyncWorkerFactory implements Factory<TendedWorkerFactory> {
  private final ServiceModule module;

  public SyncWorkerFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public TendedWorkerFactory get() {
    return provideSyncWorker(module);
  }

  /**
   * The module returns a new TendedWorkerFactory on every call. A null result would throw a
   * NullPointerException with the fixed message.
   */
  public static TendedWorkerFactory provideSyncWorker(ServiceModule module) {
    return Preconditions
        .checkNotNull(module.provideSyncWorker(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SyncWorkerFactory create(ServiceModule module) {
    return new SyncWorkerFactory(module);
  }
}
