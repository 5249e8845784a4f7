package tended.tended;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendStandIn;
import tended.tended.bluetooth.BluetoothService;

/**
 * What the phone gives the app and Robolectric doesn't: the backend (its stand-in on loopback, which
 * the app's URL setting is pointed at) and binding to the app's own Bluetooth service.
 */
public final class TestHost {
  private TestHost() {}

  /** Starts the backend stand-in on the given port (0: any free one) and points the app at it. */
  public static BackendStandIn startBackend(int port) throws IOException {
    BackendStandIn backend = BackendStandIn.start(port);
    System.setProperty("tended.api.url", backend.url());
    return backend;
  }

  /** Creates BluetoothService as Android would on the first bind, and hands its binder to binders. */
  public static BluetoothService bindBluetoothService() {
    Application app = RuntimeEnvironment.getApplication();
    org.robolectric.android.controller.ServiceController<BluetoothService> service =
        Robolectric.buildService(BluetoothService.class);
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
        service.get().onBind(new Intent(app, BluetoothService.class)));
    return service.create().get();
  }
}
