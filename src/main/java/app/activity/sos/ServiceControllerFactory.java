package app.activity.sos;

import android.content.Context;

import app.account.AuthSessionManager;
import app.account.DeviceRegistry;

/**
 * Builds a new ServiceController on every get(). Providers are read at that moment.
 */
public final class ServiceControllerFactory implements dagger.internal.Factory<ServiceController> {
    private final javax.inject.Provider<DeviceRegistry> deviceRegistryProvider;
    private final javax.inject.Provider<AuthSessionManager> sessionManagerProvider;
    private final javax.inject.Provider<Context> contextProvider;

    public ServiceControllerFactory(
            javax.inject.Provider<DeviceRegistry> deviceRegistryProvider,
            javax.inject.Provider<AuthSessionManager> sessionManagerProvider,
            javax.inject.Provider<Context> contextProvider) {
        this.deviceRegistryProvider = deviceRegistryProvider;
        this.sessionManagerProvider = sessionManagerProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public ServiceController get() {
        return newInstance(deviceRegistryProvider.get(), sessionManagerProvider.get(), contextProvider
                .get());
    }

    /**
     * Creates a controller directly from instances, bypassing the providers.
     */
    public static ServiceController newInstance(DeviceRegistry deviceRegistry, AuthSessionManager sessionManager, Context context) {
        return new ServiceController(deviceRegistry, sessionManager, context);
    }

    /**
     * Wraps the given providers without reading them.
     */
    public static ServiceControllerFactory create(
            javax.inject.Provider<DeviceRegistry> deviceRegistryProvider,
            javax.inject.Provider<AuthSessionManager> sessionManagerProvider,
            javax.inject.Provider<Context> contextProvider) {
        return new ServiceControllerFactory(deviceRegistryProvider, sessionManagerProvider, contextProvider);
    }
}
