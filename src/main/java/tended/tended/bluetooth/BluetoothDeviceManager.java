package tended.tended.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import app.account.ReadingRepository;
import app.logging.CrashReporter;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.helpers.ValueInterpreter;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import tended.tended.pojos.activities.BaseActivity;

import uk.co.jalvibex.dfu.BaseDfuService;

/**
 * Simple facade for bind / unbind from BLE service, scanning for connections, writing data objects.
 */
public class BluetoothDeviceManager {
  private BluetoothService service;
  private BluetoothAdapter bluetoothAdapter;
  /**
   * Holds the cached addresses while a scan runs and is null otherwise.
   */
  private List<String> deviceAddresses;
  private Context context;
  private ReadingRepository deviceCache;
  private BindListener bindListener;
  private ActiveListener activeListener;
  private Disposable scanSubscription;
  private Disposable scanStopper;
  private CompositeDisposable disposables = new CompositeDisposable();
  private boolean scanning = false;
  private boolean bound = false;
  /**
   * Defaults are a foreground start and showing the update notification; startScanWithOptions
   * replaces both.
   */
  private boolean foreground = true;
  private boolean showUpdateNotification = true;
  private boolean onlyKnownDevices = false;
  private RxBleClient rxBleClient;

  private ServiceConnection serviceConnection = new ServiceConnection() {
    // Unbind first to clear the bound flag, because bindService does nothing while bound.
    private void rebindService() {
      BluetoothDeviceManager.this.unbindService();
      bindService();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // Both casts assume the binder comes from BluetoothService; any other binder throws
      // ClassCastException.
      BaseDfuService.LocalBinder binder = (BaseDfuService.LocalBinder) service;

      BluetoothDeviceManager.this.service = (BluetoothService) binder.getService();

      if (bindListener != null) {
        bindListener.onBindChanged(true);
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      service = null;
      // onBindingDied is only delivered from API 26 on, so older versions rebind here on
      // disconnect.
      if (Build.VERSION.SDK_INT < 26) {
        this.rebindService();
      }

      if (bindListener != null) {
        bindListener.onBindChanged(false);
      }
    }

    // Does not notify bindListener. It clears service and attempts a rebind.
    @Override
    public void onBindingDied(ComponentName name) {
      service = null;
      this.rebindService();
    }
  };

  /**
   * Creates the manager and binds to the Bluetooth service.
   */
  public BluetoothDeviceManager(Context context, BluetoothAdapter bluetoothAdapter, ReadingRepository deviceCache, RxBleClient rxBleClient) {
    this.context = context;
    this.bluetoothAdapter = bluetoothAdapter;
    this.deviceCache = deviceCache;
    this.rxBleClient = rxBleClient;

    // Binding starts in the constructor, so service stays null and writes fail until
    // onServiceConnected runs.
    bindService();
  }

  /**
   * Load cached device addresses and scan for devices.
   */
  private void loadCacheAndScan(final int durationInMillis, final boolean onlyKnownDevices) {
    // With Bluetooth off or no adapter, returns without scanning or notifying any listener.
    if (!isBluetoothEnabled()) {
      return;
    }

    Disposable cacheLoading = deviceCache.getCategories()
                             .subscribeOn(Schedulers.io())
                             .observeOn(AndroidSchedulers.mainThread())
                             .subscribe(new Consumer<List<String>>() {
                               @Override
                               public void accept(List<String> allDevices) {
                                 // In known-device mode an empty cache means nothing can match, so
                                 // no scan is started.
                                 if (!onlyKnownDevices || !allDevices.isEmpty()) {
                                   startScan(allDevices, durationInMillis, onlyKnownDevices);
                                 }
                               }
                             });

    disposables.add(cacheLoading);
  }

  /**
   * Start BluetoothService to begin listening for data.
   *
   * @param address
   *     Address of the Bluetooth device to start listening to.
   */
  private void startServiceForDevice(String address) {
    Intent startServiceIntent = new Intent(context, BluetoothService.class);

    // The action selects the start mode; the address and the notification flag travel as extras.
    startServiceIntent.setAction(foreground ? "tended.tended.action.start_foreground"
                                            : "tended.tended.action.start_background");

    startServiceIntent.putExtra("tended.tended.extra.device_id", address);
    startServiceIntent.putExtra("tended.tended.extra.show_update_notification", showUpdateNotification);

    // From API 26 a foreground start needs startForegroundService, and the service must then call
    // startForeground promptly.
    if (Build.VERSION.SDK_INT >= 26 && foreground) {
      context.startForegroundService(startServiceIntent);
    } else {
      context.startService(startServiceIntent);
    }

    // Reports active as soon as a service start is requested.
    if (activeListener != null) {
      activeListener.onActiveChanged(true);
    }
  }

  /**
   * Starts a BLE device scan for active devices.
   *
   * @param deviceIds
   *     - List of known BLE device addresses.
   * @param scanForMillis
   *     - scan duration.
   */
  private void startScan(List<String> deviceIds, int scanForMillis, boolean onlyKnownDevices) {
    if (bluetoothAdapter == null) return;
    // A scan already running is left as is; its duration and mode are not changed.
    if (scanning) return;

    if (scanSubscription != null) {
      scanSubscription.dispose();

      scanSubscription = null;
    }

    if (scanStopper != null) {
      disposables.remove(scanStopper);
      scanStopper = null;
    }

    // Ends the scan on the main thread after scanForMillis. Inactive is reported only if still
    // scanning, because a found device has already stopped the scan and reported active.
    Disposable scanningStopper = Completable.timer(scanForMillis, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                                       .subscribe(new Action() {
                                         @Override
                                         public void run() {
                                           if (activeListener != null && scanning) {
                                             activeListener.onActiveChanged(false);
                                           }

                                           stopScanning();
                                         }
                                       });
    disposables.add(scanningStopper);
    scanStopper = scanningStopper;

    // Set before subscribing, because scan results read onlyKnownDevices and deviceAddresses.
    this.scanning = true;
    this.onlyKnownDevices = onlyKnownDevices;
    this.deviceAddresses = deviceIds;

    ScanFilter.Builder builder = new ScanFilter.Builder();

    // Filters by advertised name; in new-device mode isTendedDevice checks the name again.
    builder.setDeviceName("Tended Protect");

    ScanFilter scanFilter = builder.build();

    final Disposable newScanSubscription = scanSubscription = rxBleClient.scanBleDevices(new ScanSettings.Builder().build(), scanFilter).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ScanResult>() {
      @Override
      public void accept(ScanResult scanResult) {
        onDeviceFound(scanResult.getBleDevice().getBluetoothDevice());
      }
    }, new Consumer<Throwable>() {
      @Override
      public void accept(Throwable throwable) {
        CrashReporter.warn("BLE scan failed: " + throwable);

        if (activeListener != null && scanning) {
          activeListener.onActiveChanged(false);
        }

        stopScanning();
      }
    });

    disposables.add(newScanSubscription);

    CrashReporter.debug("BLE scan started");
  }

  /**
   * Enqueue request to write to a characteristic in the Fitness service.
   *
   * @param uuidToUpdate
   *     - Service UUID.
   * @param valueToWrite
   *     - new value to write.
   * @param writeCallback
   *     - Callback interface to receive success/failure callbacks. Nullable.
   */
  private void enqueueRequest(UUID uuidToUpdate, int valueToWrite, int resultLength, WriteCallback writeCallback) {
    // Fails at once when no service is bound. The callback may be null.
    if (service == null) {
      if (writeCallback != null) {
        writeCallback.onFailure();
      }

      return;
    }

    // Each single write gets its own one-entry queue.
    WriteQueue queue = new WriteQueue();
    queue.offer(new CharacteristicWrite(uuidToUpdate, valueToWrite, resultLength));
    service.writeCharacteristics(queue, writeCallback);
  }

  /**
   * Check whether the device in the scan result should be connected to: a Tended device not seen before, or,
   * when only known devices are wanted, one of the known devices.
   *
   * @param bluetoothDevice
   *     - Scanned device.
   *
   * @return True if the device should be connected to.
   */
  private boolean isTendedDevice(BluetoothDevice bluetoothDevice) {
    // In new-device mode the name must match and the address must not be cached yet. In known mode
    // only the address counts and the name is ignored.
    if (bluetoothDevice == null) return false;

    if (!onlyKnownDevices) {
      return bluetoothDevice.getName() != null &&
             bluetoothDevice.getName().equals("Tended Protect") &&
             !deviceAddresses.contains(bluetoothDevice.getAddress());
    } else {
      return deviceAddresses.contains(bluetoothDevice.getAddress());
    }
  }

  /**
   * Reads "H:M" as hours and minutes, ignoring any further parts such as seconds. For example,
   * "01:30" gives 5400. Null input, a missing colon or a non-numeric part gives 0.
   */
  private int parseTimeToSeconds(String time) {
    int seconds = 0;

    try {
      String[] splitTime = time.split(":");

      seconds += 60 * 60 * Integer.parseInt(splitTime[0]);
      seconds += 60 * Integer.parseInt(splitTime[1]);
    } catch (Exception e) {
      return 0;
    }

    return seconds;
  }

  /**
   * Called on discovery of a new device and starts the service for an existing device.
   *
   * @param bluetoothDevice
   *     - Device discovered from Bluetooth scan.
   */
  private void onDeviceFound(final BluetoothDevice bluetoothDevice) {
    CrashReporter.debug("BLE device found: %s", bluetoothDevice.getName());

    if (isTendedDevice(bluetoothDevice)) {
      CrashReporter.debug("Tended Device Found. Stopping scanning.");
      // Stops first so that later results do not trigger a second service start.
      stopScanning();

      // Only new devices are added to the cache, and the write runs asynchronously.
      if (!onlyKnownDevices) {
        Disposable cacheWriter = Completable.fromAction(new Action() {
          @Override
          public void run() {
            CrashReporter.debug("Adding BLE device address to cache.");
            deviceCache.addReading(bluetoothDevice.getAddress());
          }
        }).subscribeOn(Schedulers.io()).subscribe();

        disposables.add(cacheWriter);
      }

      startServiceForDevice(bluetoothDevice.getAddress());
    }
  }

  /**
   * Checks whether Bluetooth is enabled.
   *
   * @return True if Bluetooth is enabled.
   */
  private boolean isBluetoothEnabled() {
    if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
      CrashReporter.warn("Bluetooth disabled");

      return false;
    }

    return true;
  }

  /**
   * Binds to the Device Manager service.
   */
  public void bindService() {
    // bound holds what bindService returned, so after a false result a later call tries again.
    if (!bound) {
      Intent intent = new Intent(context, BluetoothService.class);

      // BIND_ABOVE_CLIENT asks the system to rank the service above this client under memory
      // pressure.
      bound = context.bindService(intent, serviceConnection, Context.BIND_ABOVE_CLIENT);
    }
  }

  /**
   * Write to Status characteristic, not to be confused with Battery level.
   *
   * @param toWrite
   *     - value.
   * @param writeCallback
   *     - Callback interface to receive success/failure callbacks.
   */
  public void writeInt(int toWrite, WriteCallback writeCallback) {
    enqueueRequest(BluetoothUuids.statusCharacteristic, toWrite, 20, writeCallback);
  }

  public void startScanWithOptions(int duration, boolean isForeground, boolean showNotification) {
    foreground = isForeground;
    showUpdateNotification = showNotification;
    loadCacheAndScan(duration, false);
  }

  /**
   * Writes 10 to the legacy service characteristic when the service is ready.
   *
   * @param writeCallback
   *     - Callback interface to receive success/failure callbacks.
   */
  public void writeSettings(WriteCallback writeCallback) {
    // Returns without invoking the callback when not ready.
    if (!isReady()) return;

    enqueueRequest(BluetoothUuids.legacyServiceUuid, 10, 18, writeCallback);
  }

  public void setActiveListener(ActiveListener activeListener) {
    this.activeListener = activeListener;
  }

  /**
   * Sets the bind listener that is called whenever the device manager is bound or unbound.
   *
   * @param bindListener
   *     - Set to null to disable.
   */
  public void setBindListener(BindListener bindListener) {
    this.bindListener = bindListener;
  }

  public void writeActivitySettings(BaseActivity baseActivity, WriteCallback writeCallback) {
    if (!isReady()) {
      return;
    }

    // Writes are offered in this order, and the queue yields them first in, first out.
    WriteQueue queue = new WriteQueue();

    queue.offer(new CharacteristicWrite(BluetoothUuids.legacyServiceUuid, 0x0C, 17));

    int id = baseActivity.getId();

    // Ids below 1 are sent as 0, so -5 becomes 0.
    if (id < 1) {
      id = 0;
    }

    queue.offer(new CharacteristicWrite(BluetoothUuids.statusCharacteristic, id, 20));
    queue.offer(new CharacteristicWrite(BluetoothUuids.sosTimeoutCharacteristic, 60, 18));
    queue.offer(new CharacteristicWrite(BluetoothUuids.fallSeverityCharacteristic, 2, 17));
    queue.offer(new CharacteristicWrite(BluetoothUuids.fallSensitivityCharacteristic, 1, 17));
    queue.offer(new CharacteristicWrite(BluetoothUuids.moveDetectionCharacteristic,
                                  baseActivity.getFallDetectionEnabled() ? 1 : 0, 18));

    int noMove = 0;

    // Stays 0 when move detection is off or the time is missing or unparseable.
    if (baseActivity.getMoveDetectionEnabled() && baseActivity.getNoMoveTime() != null) {
      noMove = parseTimeToSeconds(baseActivity.getNoMoveTime());
    }

    queue.offer(new CharacteristicWrite(BluetoothUuids.noMoveTimeCharacteristic, noMove, 20));

    int checkIn = 0;

    // Becomes 1 only when check-in and auto check-in are both enabled.
    if (baseActivity.getCheckInEnabled() && baseActivity.getAutoCheckInEnabled()) {
      checkIn = 1;
    }

    queue.offer(new CharacteristicWrite(BluetoothUuids.fallDetectionCharacteristic, checkIn, 18));

    int checkInTimer = 0;

    // Stays 0 when check-in is off or the frequency is missing or unparseable.
    if (baseActivity.getCheckInEnabled() && baseActivity.getCheckInFrequency() != null) {
      checkInTimer = parseTimeToSeconds(baseActivity.getCheckInFrequency());
    }

    queue.offer(new CharacteristicWrite(BluetoothUuids.checkInFrequencyCharacteristic, checkInTimer, 20));

    // The isReady check above guarantees service is non-null here.
    service.writeCharacteristics(queue, writeCallback);
  }

  /**
   * Write to Update characteristic, takes a flag.
   *
   * @param flag
   *     - update flag.
   * @param writeCallback
   *     - Callback interface to receive success/failure callbacks.
   */
  public void writeFlag(boolean flag, Integer status, WriteCallback writeCallback) {
    if (service == null) {
      if (writeCallback != null) {
        writeCallback.onFailure();
      }

      return;
    }

    WriteQueue queue = new WriteQueue();

    // Offered first, so the status is written before the flag when it is given.
    if (status != null) {
      queue.offer(new CharacteristicWrite(BluetoothUuids.statusCharacteristic, status, 20));
    }

    queue.offer(new CharacteristicWrite(BluetoothUuids.updateFlagCharacteristic, flag ? 1 : 0, 18));
    service.writeCharacteristics(queue, writeCallback);
  }

  public void writeFlagOnly(boolean flag, WriteCallback writeCallback) {
    writeFlag(flag, null, writeCallback);
  }

  /**
   * Sends command to stop the foreground service.
   */
  public void stopService() {
    if (context != null) {
      Intent intent = new Intent(context, BluetoothService.class);

      intent.setAction("tended.tended.action.stop_foreground");
      context.stopService(intent);
    }
  }

  /**
   * Writes 60 to the legacy service characteristic.
   */
  public void resetDevice() {
    enqueueRequest(BluetoothUuids.legacyServiceUuid, 0x3c, 17, null);
  }

  /**
   * Scans briefly for a known device.
   */
  public void scanBriefly() {
    // Runs a 10 s scan limited to cached devices, and is skipped when the cache is empty.
    loadCacheAndScan(10000, true);
  }

  /**
   * Stops a scanning.
   */
  public void stopScanning() {
    if (bluetoothAdapter == null) {
      return;
    }

    // Acts only while scanning, so repeated calls do nothing, as does the timer firing after a
    // device was found.
    if (scanning) {
      scanning = false;
      deviceAddresses = null;

      if (scanSubscription != null) {
        // The reference is kept if the subscription was already disposed; startScan disposes it
        // again.
        if (!scanSubscription.isDisposed()) {
          scanSubscription.dispose();

          scanSubscription = null;
        }
      }

      CrashReporter.debug("BLE scanning stopped");
    }
  }

  /**
   * Performs unbinding from the connection service.
   */
  public void unbindService() {
    // Unbinding a connection that was never bound throws IllegalArgumentException, hence the
    // guard.
    if (bound) {
      context.unbindService(serviceConnection);
    }

    // Cleared unconditionally so the next bindService binds again.
    bound = false;
  }

  /**
   * Writes 20 to the legacy service characteristic.
   *
   * @param writeCallback
   *     - Callback interface to receive success/failure callbacks.
   */
  public void writeConfig(WriteCallback writeCallback) {
    enqueueRequest(BluetoothUuids.legacyServiceUuid, 20, 18, writeCallback);
  }

  /**
   * Reads the Status characteristic as an integer; empty if the service is not ready or the read fails.
   */
  public Maybe<Integer> readInt() {
    if (!isReady()) {
      return Maybe.empty();
    }

    return this.service.readValue(BluetoothUuids.statusCharacteristic)
        .map(new Function<byte[], Integer>() {
          @Override
          public Integer apply(byte[] value) {
            return ValueInterpreter.getIntValue(value, 20, 0);
          }
        }).onErrorResumeNext(new Function<Throwable, MaybeSource<? extends Integer>>() {
          @Override
          public MaybeSource<? extends Integer> apply(Throwable throwable) {
            return Maybe.empty();
          }
        });
  }

  /**
   * Determines whether the battery level is above 100.
   *
   * @return True if the battery level is above 100.
   */
  public boolean isLevelHigh() {
    return (service != null) &&
           (service.getBatteryLevel() > 100);
  }

  /**
   * Whether the service reports connection state 0, in which it is ready to write.
   *
   * @return True if service is ready to write.
   */
  public boolean isReady() {
    return (service != null) && (service.getConnectionState() == 0);
  }

  /**
   * Determines whether a BLE scan is running.
   *
   * @return True if a scanner is scanning.
   */
  public boolean isScanning() {
    return scanning;
  }

  /**
   * Interface for updating the UI on bind and unbind from the Bluetooth service.
   */
  public interface BindListener {
    /**
     * Called whenever a bind or unbind operation is executed.
     *
     * @param bound
     *     - True if service is now bound. False if it was just unbound.
     */
    void onBindChanged(boolean bound);
  }

  /**
   * Interface notified when the service for a found device is started or a scan ends.
   */
  public interface ActiveListener {
    /**
     * Called when the active state changes.
     *
     * @param active
     *     - True if service is now enabled. False if it was just disabled.
     */
    void onActiveChanged(boolean active);
  }
}
