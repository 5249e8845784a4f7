/*
 * Wraps ServiceModule.provideWorkManager in Dagger's Factory interface. The context is resolved
 * from its provider on each call to get() and handed straight to the module.
 */
package app.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies androidx.work.WorkManager from ServiceModule using the provided context.
 */
public final class WorkManagerFactory implements Factory<androidx.work.WorkManager> {
  private final ServiceModule module;

  private final Provider<Context> contextProvider;

  public WorkManagerFactory(ServiceModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public androidx.work.WorkManager get() {
    // Repeated calls reach WorkManager.getInstance, which returns the process-wide WorkManager.
    // All callers therefore share one scheduler, even though this factory has no scoping of its
    // own.
    return provideWorkManager(module, contextProvider.get());
  }

  /**
   * Throws a NullPointerException carrying the fixed message if the module returns null.
   * WorkManager.getInstance normally throws on its own when WorkManager has not been initialized.
   */
  public static androidx.work.WorkManager provideWorkManager(ServiceModule module, Context contextProvider) {
    return Preconditions
        .checkNotNull(module.provideWorkManager(contextProvider), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static WorkManagerFactory create(ServiceModule module,
      Provider<Context> contextProvider) {
    return new WorkManagerFactory(module, contextProvider);
  }
}
