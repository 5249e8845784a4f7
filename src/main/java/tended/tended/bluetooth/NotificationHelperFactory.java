/*
 * Dagger factory for NotificationHelper. get() reads the Context provider on each call and builds
 * a new helper, which again calls createChannel for both channels on API 26 and above.
 */
package tended.tended.bluetooth;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationHelperFactory implements Factory<NotificationHelper> {
  private final Provider<Context> contextProvider;

  public NotificationHelperFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static NotificationHelper create(Context context) {
    return new NotificationHelper(context);
  }

  @Override
  public NotificationHelper get() {
    return create(contextProvider.get());
  }
}
