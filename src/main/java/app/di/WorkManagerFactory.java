package app.di;

import android.content.Context;

import e.b.d_2;
import e.b.h_2;
import g.a.a_2;

/**
 * Supplies androidx.work.t from ServiceModule using the provided context.
 */
public final class WorkManagerFactory implements d_2<androidx.work.t> {
  private final ServiceModule module;

  private final a_2<Context> contextProvider;

  public WorkManagerFactory(ServiceModule module,
      a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public androidx.work.t get() {
    // Resolves the context again on every call before asking the module.
    return provideWorkManager(module, contextProvider.get());
  }

  public static androidx.work.t provideWorkManager(ServiceModule module, Context contextProvider) {
    return h_2
        .a(module.provideWorkManager(contextProvider), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static WorkManagerFactory create(ServiceModule module,
      a_2<Context> contextProvider) {
    return new WorkManagerFactory(module, contextProvider);
  }
}
