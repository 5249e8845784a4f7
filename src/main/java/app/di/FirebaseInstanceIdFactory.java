package app.di;

import com.google.firebase.iid.FirebaseInstanceId;

import e.b.d_2;
import e.b.h_2;

/**
 * Needs no providers, because the module reads FirebaseInstanceId.getInstance() directly.
 */
public final class FirebaseInstanceIdFactory implements d_2<FirebaseInstanceId> {
  private final ServiceModule module;

  public FirebaseInstanceIdFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public FirebaseInstanceId get() {
    return provideFirebaseInstanceId(module);
  }

  public static FirebaseInstanceId provideFirebaseInstanceId(ServiceModule module) {
    // Firebase must be initialized before this runs, since getInstance() needs the default app.
    return h_2
        .a(module.provideFirebaseInstanceId(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FirebaseInstanceIdFactory create(ServiceModule module) {
    return new FirebaseInstanceIdFactory(module);
  }
}
