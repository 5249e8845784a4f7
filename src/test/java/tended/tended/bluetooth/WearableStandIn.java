package tended.tended.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import androidx.test.platform.app.InstrumentationRegistry;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleConnection.RxBleConnectionState;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleScanResult;
import com.polidea.rxandroidble2.Timeout;
import com.polidea.rxandroidble2.exceptions.BleCharacteristicNotFoundException;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.polidea.rxandroidble2.exceptions.BleGattCharacteristicException;
import com.polidea.rxandroidble2.exceptions.BleGattOperationType;
import com.polidea.rxandroidble2.scan.BackgroundScanner;
import com.polidea.rxandroidble2.scan.ScanCallbackType;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.util.ReflectionHelpers;

import tended.tended.TestHost;
import uk.co.jalvibex.dfu.AbstractDfuService;

/**
 * Stand-in for the wearable, a "Tended Protect" band (a device is not rebuilt: this only lets the
 * app's own Bluetooth code run). It fakes RxAndroidBle 1.10.2's RxBleClient, RxBleDevice and
 * RxBleConnection; {@link Shadow} makes the library's RxBleClient.create hand it to the app.
 * It answers the GATT table the app uses (../shared/gaps/device.md §3): battery 0x2A19, firmware
 * and hardware revision 0x2A26/0x2A27, the flag 0x300A and status 0x3003 (read, notified, written),
 * it takes the command and setting writes (0x300C, BluetoothUuids) and a firmware image on the DFU
 * stand-in's control point and packet characteristics, and it reads the phone's time server.
 *
 * <pre>
 * &#64;Config(shadows = WearableStandIn.Shadow.class, instrumentedPackages = "com.polidea.rxandroidble2")
 * WearableStandIn band = WearableStandIn.band();   // made when the app first asks for its client
 * band.firmware = "37";                           // what it reports on the next read
 * band.notify(uuid, value); band.notifies(uuid);   // sends a value unasked; whether the app listens for it
 * band.inRange = false;                            // neither found by scans nor connectable
 * band.refuseImage = true;                         // fails the activate command of a firmware image
 * band.writes(uuid); band.installedImage;          // what the app wrote, in order; the image it took
 * band.disconnect(21); band.isConnected();         // drops the link with that HCI status
 * band.readPhoneTime(bluetoothService, uuid);      // reads the phone's GATT time server
 * WearableStandIn.runServices();                   // Android's part: runs the service starts/stops asked for
 * WearableStandIn.waitFor(condition);              // runs the main looper (and runServices) until it holds
 * </pre>
 */
public class WearableStandIn extends RxBleClient {
  public static final String NAME = "Tended Protect";
  public static final String ADDRESS = "C0:FF:EE:00:00:01";
  public static final UUID BATTERY_LEVEL = GattUuids.batteryLevelCharacteristic;
  public static final UUID UPDATE_FLAG = GattUuids.updateFlagCharacteristic;

  /** Installs the stand-in: RxBleClient.create gives a fresh band for each application. */
  @Implements(value = RxBleClient.class, isInAndroidSdk = false)
  public static class Shadow {
    @Implementation
    protected static RxBleClient create(Context context) {
      return band = new WearableStandIn();
    }
  }

  private static WearableStandIn band;

  public volatile boolean inRange = true;
  public volatile String firmware = "1.0";
  public volatile boolean refuseImage = false;
  public volatile byte[] installedImage;

  private final BluetoothDevice bluetoothDevice;
  private final RxBleDevice device = new Device();
  private final RxBleConnection connection = (RxBleConnection) Proxy.newProxyInstance(
      RxBleConnection.class.getClassLoader(), new Class<?>[] {RxBleConnection.class}, (proxy, method, args) -> {
        if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
        if (args.length > 0 && args[0] instanceof UUID) {
          switch (method.getName()) {
            case "readCharacteristic": return read((UUID) args[0]);
            case "writeCharacteristic": return write((UUID) args[0], (byte[]) args[1]);
            case "setupNotification": return Observable.just(notifications((UUID) args[0])).concatWith(Observable.never());
          }
        }
        throw new UnsupportedOperationException(method.toString());
      });
  private final BehaviorSubject<RxBleConnectionState> state = BehaviorSubject.createDefault(RxBleConnectionState.DISCONNECTED);
  private final Map<UUID, byte[]> values = new HashMap<>();
  private final Map<UUID, List<byte[]>> writes = new HashMap<>();
  private final Map<UUID, PublishSubject<byte[]>> notifications = new HashMap<>();
  private PublishSubject<RxBleConnection> link = PublishSubject.create();
  private int connections = 0;
  private ByteArrayOutputStream image;

  private WearableStandIn() {
    bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
    shadowOf(bluetoothDevice).setName(NAME);
    shadowOf(bluetoothDevice).setBondState(BluetoothDevice.BOND_BONDED);
    values.put(GattUuids.batteryLevelCharacteristic, new byte[] {80});
    values.put(GattUuids.updateFlagCharacteristic, new byte[2]);
    values.put(GattUuids.statusCharacteristic, new byte[4]);
  }

  public static WearableStandIn band() {
    return band;
  }

  public synchronized List<byte[]> writes(UUID characteristic) {
    return new ArrayList<>(writes.getOrDefault(characteristic, new ArrayList<>()));
  }

  public synchronized boolean isConnected() {
    return connections > 0;
  }

  /** The band sends a value unasked: a later read gives it, and the app gets it where it listens for it. */
  public void notify(UUID characteristic, byte[] value) {
    synchronized (this) {
      values.put(characteristic, value.clone());
    }
    notifications(characteristic).onNext(value.clone());
  }

  /** Whether the app has set up the characteristic's notification and still listens. */
  public boolean notifies(UUID characteristic) {
    return notifications(characteristic).hasObservers();
  }

  private synchronized PublishSubject<byte[]> notifications(UUID characteristic) {
    return notifications.computeIfAbsent(characteristic, uuid -> PublishSubject.create());
  }

  /** The link drops as RxAndroidBle reports it: BleDisconnectedException with the HCI status. */
  public synchronized void disconnect(int status) {
    link.onError(new BleDisconnectedException(ADDRESS, status));
    link = PublishSubject.create();
  }

  /** The band reads a characteristic of the phone's time server (0x1805); null for a refused read. */
  public byte[] readPhoneTime(BluetoothService phone, UUID characteristic) {
    BluetoothGattServer server = ReflectionHelpers.getField(phone, "gattServer");
    ShadowBluetoothGattServer shadow = org.robolectric.shadow.api.Shadow.extract(server);
    shadow.clearResponses();
    shadow.getGattServerCallback().onCharacteristicReadRequest(bluetoothDevice, 1, 0,
        new BluetoothGattCharacteristic(characteristic, BluetoothGattCharacteristic.PROPERTY_READ, 0));
    return shadow.getResponses().get(0);
  }

  /**
   * Android's part that Robolectric leaves to the test: a stop of BluetoothService destroys the running
   * instance (its bindings don't keep it), tells the connections bound to it that it is gone and makes
   * the instance that the next start and binds reach; a start reaches its onStartCommand. Gives the
   * starts of the app's other services.
   */
  public static List<Intent> runServices() {
    ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), BluetoothService.class);
    Map<ServiceConnection, Object> bindings = ReflectionHelpers.getField(
        shadowOf(InstrumentationRegistry.getInstrumentation()), "serviceConnectionDataForServiceConnection");
    for (Intent stop; (stop = app.getNextStoppedService()) != null; ) {
      if (!name.equals(stop.getComponent())) continue;
      TestHost.bluetooth.onDestroy();
      TestHost.createBluetooth();
      for (ServiceConnection bound : new ArrayList<>(app.getBoundServiceConnections())) {
        if (!name.equals(ReflectionHelpers.getField(bindings.get(bound), "componentNameForBindService"))) continue;
        bound.onServiceDisconnected(name);
        bound.onBindingDied(name);
      }
    }
    List<Intent> others = new ArrayList<>();
    for (Intent start; (start = app.getNextStartedService()) != null; ) {
      if (start.getAction() == null || start.getComponent() == null) continue; // a bind, or not the app's
      if (name.equals(start.getComponent())) TestHost.bluetooth.onStartCommand(start, 0, 1);
      else others.add(start);
    }
    return others;
  }

  /** Runs the main looper, the workers and the starts and stops of the app's services until the condition holds. */
  public static void waitFor(Callable<Boolean> condition) throws Exception {
    TestHost.await(() -> {
      runServices();
      return condition.call();
    });
  }

  private synchronized Single<byte[]> read(UUID characteristic) {
    byte[] value = characteristic.equals(GattUuids.firmwareRevisionCharacteristic) ? firmware.getBytes()
        : characteristic.equals(GattUuids.hardwareRevisionCharacteristic) ? "1.0".getBytes()
        : values.get(characteristic);
    return value != null ? Single.just(value.clone()) : Single.error(new BleCharacteristicNotFoundException(characteristic));
  }

  /** Acknowledges a write; the DFU control point takes 1 = start (u32 size), 2 = activate. */
  private synchronized Single<byte[]> write(UUID characteristic, byte[] value) {
    writes.computeIfAbsent(characteristic, uuid -> new ArrayList<>()).add(value.clone());
    if (characteristic.equals(GattUuids.updateFlagCharacteristic) || characteristic.equals(GattUuids.statusCharacteristic)) {
      values.put(characteristic, value.clone());
    } else if (characteristic.equals(AbstractDfuService.PACKET) && image != null) {
      image.write(value, 0, value.length);
    } else if (characteristic.equals(AbstractDfuService.CONTROL_POINT) && value[0] == AbstractDfuService.COMMAND_START) {
      image = new ByteArrayOutputStream();
    } else if (characteristic.equals(AbstractDfuService.CONTROL_POINT) && value[0] == AbstractDfuService.COMMAND_ACTIVATE) {
      if (refuseImage || image == null) {
        return Single.error(new BleGattCharacteristicException(null, new BluetoothGattCharacteristic(characteristic, 0, 0),
            BluetoothGatt.GATT_FAILURE, BleGattOperationType.CHARACTERISTIC_WRITE));
      }
      installedImage = image.toByteArray();
    }
    return Single.just(value);
  }

  private synchronized Observable<RxBleConnection> connect() {
    connections++;
    state.onNext(RxBleConnectionState.CONNECTED);
    return link.startWith(connection);
  }

  private synchronized void disconnected() {
    if (--connections == 0) state.onNext(RxBleConnectionState.DISCONNECTED);
  }

  private class Device implements RxBleDevice {
    @Override public Observable<RxBleConnectionState> observeConnectionStateChanges() {
      return state.distinctUntilChanged();
    }

    @Override public RxBleConnectionState getConnectionState() {
      return state.getValue();
    }

    /** Connects after a moment on another thread, as over the air; out of range it never connects. */
    @Override public Observable<RxBleConnection> establishConnection(boolean autoConnect) {
      return Observable.defer(() -> inRange
          ? connect().doFinally(WearableStandIn.this::disconnected) : Observable.<RxBleConnection>never())
          .delaySubscription(100, TimeUnit.MILLISECONDS);
    }

    @Override public Observable<RxBleConnection> establishConnection(boolean autoConnect, Timeout timeout) {
      return establishConnection(autoConnect);
    }

    @Override public String getName() {
      return NAME;
    }

    @Override public String getMacAddress() {
      return ADDRESS;
    }

    @Override public BluetoothDevice getBluetoothDevice() {
      return bluetoothDevice;
    }
  }

  @Override public RxBleDevice getBleDevice(String macAddress) {
    return device;
  }

  /** Advertises while in range, to scans without a name filter or with its own name. */
  @Override public Observable<ScanResult> scanBleDevices(ScanSettings settings, ScanFilter... filters) {
    boolean matches = inRange;
    for (ScanFilter filter : filters) matches &= filter.getDeviceName() == null || NAME.equals(filter.getDeviceName());
    return (matches ? Observable.just(new ScanResult(device, -60, System.nanoTime(), ScanCallbackType.CALLBACK_TYPE_ALL_MATCHES, null))
        : Observable.<ScanResult>empty()).concatWith(Observable.never());
  }

  @Override public Set<RxBleDevice> getBondedDevices() {
    throw new UnsupportedOperationException();
  }

  @Override public Observable<RxBleScanResult> scanBleDevices(UUID... filterServiceUUIDs) {
    throw new UnsupportedOperationException();
  }

  @Override public BackgroundScanner getBackgroundScanner() {
    throw new UnsupportedOperationException();
  }

  @Override public Observable<State> observeStateChanges() {
    return Observable.never();
  }

  @Override public State getState() {
    return State.READY;
  }
}
