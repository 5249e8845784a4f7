/*
 * Dagger factory for DeviceRegistry. It holds one Provider per constructor argument, and on every
 * get() it asks each provider for a value and builds a new registry. The static create overloads
 * either build a registry directly from ready values or wrap a set of providers in a new factory.
 */
package app.account;

import com.google.firebase.iid.FirebaseInstanceId;

import app.activity.sos.SosController;
import app.api.ApiService;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class DeviceRegistryFactory implements Factory<DeviceRegistry> {
  private final Provider<ApiService> apiProvider;

  private final Provider<AuthSessionManager> sessionProvider;

  private final Provider<FirebaseInstanceId> firebaseInstanceIdProvider;

  private final Provider<SosController> deviceInfoProvider;

  public DeviceRegistryFactory(Provider<ApiService> apiProvider,
      Provider<AuthSessionManager> sessionProvider,
      Provider<FirebaseInstanceId> firebaseInstanceIdProvider,
      Provider<SosController> deviceInfoProvider) {
    this.apiProvider = apiProvider;
    this.sessionProvider = sessionProvider;
    this.firebaseInstanceIdProvider = firebaseInstanceIdProvider;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  /**
   * Providers are queried at call time in constructor order, so each get() returns a distinct
   * registry, whether or not the providers hand back shared dependencies.
   */
  @Override
  public DeviceRegistry get() {
    return create(apiProvider.get(), sessionProvider.get(), firebaseInstanceIdProvider.get(), deviceInfoProvider.get());
  }

  /**
   * Public route to DeviceRegistry's package-private constructor for callers outside this package.
   */
  public static DeviceRegistry create(ApiService apiService, AuthSessionManager session, FirebaseInstanceId firebaseInstanceId, SosController deviceController) {
    return new DeviceRegistry(apiService, session, firebaseInstanceId, deviceController);
  }

  public static DeviceRegistryFactory create(Provider<ApiService> apiProvider, Provider<AuthSessionManager> sessionProvider, Provider<FirebaseInstanceId> firebaseInstanceIdProvider, Provider<SosController> deviceInfoProvider) {
    return new DeviceRegistryFactory(apiProvider, sessionProvider, firebaseInstanceIdProvider, deviceInfoProvider);
  }
}
