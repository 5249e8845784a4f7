/*
 * Supplies the FirebaseInstanceId through ServiceModule. It needs no other dependency, because the
 * module reads it from FirebaseInstanceId.getInstance(), which works without a context argument.
 */
package app.di;

import com.google.firebase.iid.FirebaseInstanceId;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FirebaseInstanceIdFactory implements Factory<FirebaseInstanceId> {
  private final ServiceModule module;

  public FirebaseInstanceIdFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public FirebaseInstanceId get() {
    return provideFirebaseInstanceId(module);
  }

  /**
   * A null instance from the module causes a NullPointerException carrying the fixed message.
   */
  public static FirebaseInstanceId provideFirebaseInstanceId(ServiceModule module) {
    return Preconditions
        .checkNotNull(module.provideFirebaseInstanceId(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FirebaseInstanceIdFactory create(ServiceModule module) {
    return new FirebaseInstanceIdFactory(module);
  }
}
