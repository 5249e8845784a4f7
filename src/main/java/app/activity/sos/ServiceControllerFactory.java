package app.activity.sos;

import android.content.Context;

import app.account.AuthSessionManager;
import app.account.DeviceRegistry;

/**
 * Builds a new ServiceController on every get(). Providers are read at that moment.
 */
public final class ServiceControllerFactory implements e.b.d_2<ServiceController> {
    private final g.a.a_2<DeviceRegistry> deviceRegistryProvider;
    private final g.a.a_2<AuthSessionManager> sessionManagerProvider;
    private final g.a.a_2<Context> contextProvider;

    public ServiceControllerFactory(
            g.a.a_2<DeviceRegistry> deviceRegistryProvider,
            g.a.a_2<AuthSessionManager> sessionManagerProvider,
            g.a.a_2<Context> contextProvider) {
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
            g.a.a_2<DeviceRegistry> deviceRegistryProvider,
            g.a.a_2<AuthSessionManager> sessionManagerProvider,
            g.a.a_2<Context> contextProvider) {
        return new ServiceControllerFactory(deviceRegistryProvider, sessionManagerProvider, contextProvider);
    }
}
