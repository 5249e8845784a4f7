/*
 * Foreground service that pairs with one BLE device by address, keeps a connection to it and
 * reports its state, while also running a GATT server that answers reads of two time
 * characteristics. onStartCommand turns start actions into connect, which chains bondDevice,
 * establishConnection, a 600 ms pause and startSession. startSession does the first battery,
 * update-flag and revision reads, then merges notification streams and the flag hand-off into one
 * long-running observable. Errors from that chain reach a retryWhen policy that refreshes
 * services, waits or gives up, with retryCount shared between that policy and startSession. State
 * changes go through setConnectionState, which updates notifications and sends local broadcasts.
 */
package tended.tended.bluetooth;

import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.exceptions.BleCharacteristicNotFoundException;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.polidea.rxandroidble2.exceptions.BleGattCharacteristicException;
import com.polidea.rxandroidble2.helpers.ValueInterpreter;

import dagger.android.AndroidInjection;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.CompletableSource;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import app.account.DfuUpdateManager;
import app.account.ReadingRepository;
import app.di.ComponentMarker;
import app.auth.FirmwareRecord;
import app.auth.FirmwareUpdate;
import app.activity.sos.ActivitySyncPresenter;
import app.activity.sos.LiveAudioCallManager;
import app.activity.sos.SosController;
import app.logging.CrashReporter;
import app.location.SingleLocationProvider;
import tended.tended.R;
import uk.co.jalvibex.dfu.BaseDfuService;

@ComponentMarker
public class BluetoothService extends BaseDfuService {
    /**
     * AndroidInjection fills these at the top of onCreate, before super.onCreate, so they are null
     * until then.
     */
    @Inject SosController updateController;
    @Inject ReadingRepository dataStore;
    @Inject DfuUpdateManager repository;
    @Inject NotificationHelper notifications;
    @Inject SingleLocationProvider dataProcessor;
    @Inject ActivitySyncPresenter characteristicWriter;
    @Inject RxBleClient deviceFactory;
    @Inject LiveAudioCallManager scanner;
    /**
     * Static, so it is shared by every instance of this service; onCreate adds the two time
     * characteristics to this same object only when they are not already present.
     */
    private static final BluetoothGattService gattService =
            new BluetoothGattService(GattUuids.currentTimeService, 0);
    /**
     * Static, like gattService, so the value outlives any one service instance; in this class it
     * changes only through setServiceState.
     */
    private static boolean connected = false;
    private static boolean updateInProgress = false;

    // 0 = connected, 1 = connecting, 2 = discovering services, 3 = disconnected
    private int connectionState = 3;
    /**
     * Latest battery reading, decoded as an unsigned byte at offset 0; it stays 0 until the first
     * read and disconnect does not reset it.
     */
    private int batteryLevel = 0;
    /**
     * Starts at 1 and rises on each service-refresh reconnect and each disconnect retry; the retry
     * policy in connect stops retrying once it passes 5, and startSession sets it back to 1 after
     * a session's first reads succeed.
     */
    private int retryCount = 1;
    /**
     * True while a disconnect retry is pending; the state-change subscription in connect drops
     * every event while it is set. bondDevice clears it on each new attempt and so does the
     * terminal error handler.
     */
    private boolean connectionFailed = false;
    /**
     * Taken from the start intent, defaulting to true; when false, checkServices skips the
     * firmware-update lookup.
     */
    private boolean showUpdateNotification = true;

    /**
     * Null before the first connect and after disconnect; checkServices and getDevice test it
     * before use.
     */
    private String deviceAddress;
    private BluetoothGattServer gattServer;
    /**
     * Set when establishConnection emits and nulled on every retry and on terminal failure;
     * readValue and writeCharacteristics treat null as no link.
     */
    private RxBleConnection connection;
    /**
     * Holds the connection and state subscriptions from connect and any pending characteristic
     * writes, so a single clear in disconnect cancels them all.
     */
    private CompositeDisposable disposables;

    @Override
    protected Notification getInitialServiceNotification() {
        notifications.setNotificationsEnabled(true);
        return notifications.buildServiceNotification(R.string.bluetooth_service_starting);
    }

    /**
     * With no live connection this returns an empty Maybe instead of an error, and a null payload
     * also maps to empty; read errors from an existing connection still propagate.
     */
    public Maybe<byte[]> readValue(final UUID characteristicUuid) {
        if (this.connection != null) {
            return this.connection.readCharacteristic(characteristicUuid)
                    .flatMapMaybe(new Function<byte[], MaybeSource<byte[]>>() {
                        @Override
                        public MaybeSource<byte[]> apply(byte[] bytes) throws Exception {
                            if (bytes == null) {
                                return Maybe.empty();
                            } else {
                                return Maybe.just(bytes);
                            }
                        }
                    });
        }
        return Maybe.empty();
    }

    /**
     * Completes at once if the device is already bonded; otherwise it listens for bond-state
     * broadcasts and starts bonding. BOND_BONDED completes, BOND_NONE fails with
     * PairingFailedException and a toast, and BOND_BONDING is ignored so the wait goes on.
     */
    private Completable bondDevice(final RxBleDevice device) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter emitter) throws Exception {
                // Runs on every subscription, including each resubscription made by retryWhen, so
                // state-change events pass the filter in connect again.
                connectionFailed = false;
                if (device.getBluetoothDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                    emitter.onComplete();
                } else {
                    BroadcastReceiver receiver =
                            new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    BluetoothDevice sender =
                                            (BluetoothDevice)
                                                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                                    // Bond broadcasts cover every device, so only events whose
                                    // address matches this device are handled.
                                    if (sender.getAddress().equals(device.getBluetoothDevice().getAddress())) {
                                        // A missing bond-state extra falls back to BOND_NONE and
                                        // is therefore treated as a failed pairing.
                                        int bondState =
                                                intent.getIntExtra(
                                                        BluetoothDevice.EXTRA_BOND_STATE,
                                                        BluetoothDevice.BOND_NONE
                                                );
                                        if (bondState == BluetoothDevice.BOND_BONDED) {
                                            emitter.onComplete();
                                        } else if (bondState == BluetoothDevice.BOND_NONE) {
                                            emitter.onError(new PairingFailedException());
                                            showPairingFailed();
                                        }
                                    }
                                }
                            };

                    // RxJava disposes this resource when the Completable terminates or is
                    // disposed, so the receiver is unregistered after success, failure or
                    // cancellation alike.
                    emitter.setDisposable(Disposables.fromAction(new Action() {
                        @Override
                        public void run() {
                            unregisterReceiver(receiver);
                        }
                    }));
                    registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
                    // createBond returning false means bonding could not start, so the error is
                    // raised at once instead of waiting for a broadcast.
                    if (!device.getBluetoothDevice().createBond()) {
                        emitter.onError(new PairingFailedException());
                        showPairingFailed();
                    }
                }
            }
        });
    }

    private void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
        this.broadcastState("tended.tended.info.battery_level_update", batteryLevel);
    }

    /**
     * LocalBroadcastManager delivers only to receivers in this process; the int travels in the
     * extra_data extra.
     */
    private void broadcastState(String action, int state) {
        Intent intent = new Intent(action);
        intent.putExtra("tended.tended.info.extra_data", state);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Despite its name this enables notifications on the characteristic; the flatMap unwraps the
     * Observable of notification streams into one stream of values.
     */
    private Observable<byte[]> readCharacteristic(UUID uuid) {
        return connection.setupNotification(uuid).flatMap(new Function<Observable<byte[]>, ObservableSource<byte[]>>() {
                    @Override
                    public ObservableSource<byte[]> apply(Observable<byte[]> error)
                            throws Exception {
                        return error;
                    }
                });
    }

    /**
     * Only when an address is set and showUpdateNotification is true does it ask for firmware
     * updates; a non-empty list shows the update notification, and onErrorComplete keeps a failed
     * lookup from ending the session merge it belongs to.
     */
    private Completable checkServices() {
        if (deviceAddress != null && showUpdateNotification)
            return repository.fetchUpdates(deviceAddress)
                    .flatMapCompletable(new Function<List<FirmwareUpdate>, CompletableSource>() {
                        @Override
                        public CompletableSource apply(List<FirmwareUpdate>
                                             firmwareUpdates) throws Exception {
                            if (!firmwareUpdates.isEmpty())
                                notifications.showUpdateAvailableNotification();
                            return Completable.complete();
                        }
                    }).onErrorComplete();
        return Completable.complete();
    }

    private Observable<byte[]> readBattery() {
        return readCharacteristic(GattUuids.batteryLevelCharacteristic)
                .doOnNext(new Consumer<byte[]>() {
                    @Override public void accept(byte[] value) { onBatteryData(value); }
                });
    }

    /**
     * The value is read as an unsigned byte at offset 0, so a payload starting with 0x55 gives
     * level 85.
     */
    private void onBatteryData(byte[] batteryData) {
        setBatteryLevel(ValueInterpreter.getIntValue(batteryData, BluetoothGattCharacteristic.FORMAT_UINT8, 0));
    }

    /**
     * Every call broadcasts the state, even an unchanged one, which lets tryStartForeground replay
     * the current state's notification.
     */
    private void setConnectionState(int state) {
        connectionState = state;

        switch(connectionState) {
            case 1:
                notifications.showServiceNotification(R.string.bluetooth_connecting);
                break;
            case 0:
                onConnected();
                break;
            case 3:
                onDisconnected();
                break;
            case 2:
                notifications.showServiceNotification(R.string.bluetooth_discovering_services);
                break;
        }

        broadcastState("tended.tended.info.connection_change", connectionState);
    }

    /**
     * Posted to the main looper so the toast can be shown whichever thread reports the failure.
     */
    private void showPairingFailed() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BluetoothService.this, R.string.pairing_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void onConnected() {
        notifications.showServiceNotification(R.string.device_connected);
        notifications.cancelDisconnectedActivityNotification();
        updateController.resumeSos();
    }

    /**
     * The disconnected-activity notification appears only while updateController is active, but
     * retry is called either way.
     */
    private void onDisconnected() {
        notifications.showServiceNotification(R.string.bluetooth_disconnected);
        if (updateController.isActive())
            notifications.showDisconnectedActivityNotification();
        updateController.retry();
    }

    /**
     * Both revision reads must succeed for the record to be built; it is saved to dataStore as a
     * side effect of success.
     */
    private Single<FirmwareRecord> readDeviceInfo() {
        return Single.zip(
                connection.readCharacteristic(GattUuids.firmwareRevisionCharacteristic),
                connection.readCharacteristic(GattUuids.hardwareRevisionCharacteristic),
                new BiFunction<byte[], byte[], FirmwareRecord>() {
                    @Override
                    public FirmwareRecord apply(byte[] fw, byte[]
                            hw) {
                        // The constructor takes the hardware string before the firmware one; both
                        // are decoded with the platform default charset.
                        return new FirmwareRecord(deviceAddress, new String(hw), new String
                                (fw));
                    }
                }
        ).doOnSuccess(new Consumer<FirmwareRecord>() {
            @Override
            public void accept(FirmwareRecord firmwareRecord) {
                dataStore.saveReading(firmwareRecord);
            }
        });
    }

    /**
     * Opens a separate raw GATT link to refresh the cached services; its success triggers the
     * resubscription, and its failure, including the 5 s timeout, ends the retry chain.
     */
    private ObservableSource<?> reconnect() {
        retryCount++;
        return GattConnector
                .connect(this, deviceAddress)
                .toObservable();
    }

    /**
     * A disconnect with state 21 becomes a terminal BluetoothException wrapping the original,
     * which the final error handler checks to pick the low-power message; any other state waits 5
     * s and then resubscribes.
     */
    private ObservableSource<?> handleConnectionError(BleDisconnectedException e) {
        if (e.state == 21) {
            return Observable.error(new BluetoothException("Disconnecting to device due to low power", e));
        } else {
            return Observable.timer(5L, TimeUnit.SECONDS);
        }
    }

    /**
     * The three initial reads must all succeed before anything else starts; the FirmwareRecord is
     * kept only for the save done inside readDeviceInfo.
     */
    private Observable<byte[]> startSession() {
        return Single.zip(
                this.connection.readCharacteristic(GattUuids.batteryLevelCharacteristic),
                this.connection.readCharacteristic(GattUuids.updateFlagCharacteristic),
                this.readDeviceInfo(),
                new Function3<byte[], byte[], FirmwareRecord, Pair<byte[], byte[]>>() {
                    @Override
                    public Pair<byte[], byte[]> apply(byte[] battery, byte[] flag, FirmwareRecord r) {
                        return new Pair<>(battery, flag);
                    }
                })
                .flatMapObservable(new Function<Pair<byte[], byte[]>, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> apply(Pair<byte[], byte[]> p) {
                        // Sets the battery level from the one-off read before notifications start,
                        // so a level is broadcast even if no notification ever comes.
                        onBatteryData(p.first);
                        // The Completable parts emit nothing and just complete; the merged stream
                        // runs until a notification stream ends or any member errors, and an error
                        // ends the whole session and goes to the retry policy in connect.
                        return Observable.merge(Arrays.asList(
                                sendBytes(p.second).toObservable(),
                                readBattery(),
                                readUpdateFlag(),
                                Completable.fromAction(new Action() {
                                    @Override
                                    public void run() {
                                        // Runs as soon as the merge is subscribed, that is once
                                        // the initial reads have succeeded, so the retry budget is
                                        // restored for the next outage.
                                        retryCount = 1;
                                    }
                                }).toObservable(),
                                checkServices().toObservable()
                        ));
                    }
                });
    }

    /**
     * The flag bytes go to onDataReceived first, and startSyncing starts only after that
     * completes.
     */
    private Completable sendBytes(byte[] bytes) {
        return this.characteristicWriter.onDataReceived(bytes, true)
                .andThen(this.characteristicWriter.startSyncing());
    }

    private Observable<byte[]> readUpdateFlag() {
        return readCharacteristic(GattUuids.updateFlagCharacteristic)
                .doOnNext(new Consumer<byte[]>() {
                    @Override public void accept(byte[] value) {
                        // Any nonzero unsigned byte (1 to 255) starts the SOS and 0 stops it.
                        if (ValueInterpreter.getIntValue(value, BluetoothGattCharacteristic.FORMAT_UINT8, 0) > 0)
                            updateController.startSos();
                        else
                            updateController.stopSos(false);
                    }
                });
    }

    private void releaseResources() {
        scanner.unregister();
    }

    /**
     * A null argument leaves the matching static flag unchanged.
     */
    @Override
    protected void setServiceState(final Boolean connectionState, final Boolean updateState) {
        if (connectionState != null)
            connected = connectionState;
        if (updateState != null)
            updateInProgress = updateState;
    }

    @Override
    protected boolean isUpdating() { return BluetoothService.connected; }

    /**
     * A null connection reports failure synchronously and leaves the queue untouched.
     */
    public void writeCharacteristics(final WriteQueue queue, final WriteCallback callback) {
        if (connection == null) {
            CrashReporter.warn("BluetoothAdapter not initialised.");
            if (callback != null)
                callback.onFailure();
            return;
        }

        List<Single<byte[]>> writeRequests = new ArrayList<>();
        CharacteristicWrite write;

        // The queue is drained right away, so its entries are gone even if a write later fails.
        while ((write = queue.poll()) != null) {
            BluetoothGattCharacteristic characteristic =
                    new BluetoothGattCharacteristic(write.getUuid(), 0, 0);

            // The characteristic exists only to encode write.getValue() into bytes at offset 0,
            // with write.getLength() passed as the format type; only its UUID and those bytes
            // reach the connection.
            characteristic.setValue(write.getValue(), write.getLength(), 0);
            writeRequests.add(connection.writeCharacteristic(characteristic.getUuid(), characteristic.getValue()));
        }

        // An empty queue schedules nothing and calls neither callback method.
        if (!writeRequests.isEmpty()) {
            // concat runs the writes one after another; lastOrError reports success only after the
            // final write, and the first failure skips the rest and calls onFailure once, on the
            // main thread.
            disposables.add(
                    Single.concat(writeRequests).lastOrError().observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<byte[]>() {
                                @Override
                                public void accept(byte[] bytes) {
                                    if (callback != null) callback.onSuccess();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    if (callback != null) callback.onFailure();
                                    CrashReporter.error(new RuntimeException("Exception when writing BLE characteristics", throwable));
                                }
                            }));
        }
    }

    /**
     * Returns true as soon as the subscriptions start, not once the device is connected.
     */
    public boolean connect(String address) {
        if (address == null) {
            CrashReporter.warn("BluetoothAdapter not initialised or unspecified address.");
            return false;
        }

        // Clears the previous device's subscriptions, which closes its connection and unregisters
        // any pending bond receiver, before the new address is stored.
        disconnect();
        deviceAddress = address;

        final RxBleDevice device = deviceFactory.getBleDevice(address);

        Disposable connectionDisposable =
                bondDevice(device)
                        .andThen(device.establishConnection(false))
                        .flatMap(new Function<RxBleConnection, ObservableSource<byte[]>>() {
                                   @Override
                                   public ObservableSource<byte[]> apply(RxBleConnection connection) {
                                       BluetoothService.this.connection = connection;
                                       // The state is marked connected as soon as the GATT link
                                       // exists; the session reads start only after a further 600
                                       // ms.
                                       setConnectionState(0);
                                       return Observable.timer(600L, TimeUnit.MILLISECONDS)
                                               .flatMap(new Function<Long, ObservableSource<byte[]>>() {
                                                   @Override public ObservableSource<byte[]> apply(Long aLong) {
                                                       return startSession();
                                                   }
                                               });
                                   }
                               }
                        )
                        .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                            @Override public ObservableSource<?> apply(Observable<Throwable> errors) {
                                // Each error either resubscribes the whole chain, bondDevice
                                // included, or ends it. For example, from retryCount 1 with no
                                // session ever finishing its first reads, five disconnects show
                                // retries 1 to 5 of 5, each followed by a 5 s wait, and the sixth
                                // sees 6 and fails with BluetoothException.
                                return errors.flatMap(new Function<Throwable, ObservableSource<?>>() {
                                    @Override
                                    public ObservableSource<?> apply(Throwable e) {
                                        // Nulled before deciding, so readValue and
                                        // writeCharacteristics see no link while a retry is
                                        // pending.
                                        BluetoothService.this.connection = null;
                                        // Characteristic errors trigger a service refresh only
                                        // while retryCount is at most 5; past that they fall to
                                        // the last branch and end the chain unchanged.
                                        if (retryCount <= 5 &&
                                                (e instanceof BleGattCharacteristicException || e instanceof BleCharacteristicNotFoundException)) {
                                            return reconnect();
                                        } else if (e instanceof BleDisconnectedException) {
                                            connectionFailed = true;
                                            if (retryCount <= 5) {
                                                notifications.showServiceNotification(
                                                        R.string.bluetooth_disconnected_retry,
                                                        retryCount, 5);
                                                retryCount++;
                                                return handleConnectionError((BleDisconnectedException) e);
                                            } else {
                                                return Observable.error(new BluetoothException(
                                                        "Failed to reconnect to device within 5 retry attempts",
                                                        e));
                                            }
                                        } else {
                                            return Observable.error(e);
                                        }
                                    }
                                });
                            }
                        })
                        .subscribe(
                                new Consumer<byte[]>() {
                                    @Override public void accept(byte[] value) {
                                    }
                                },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable e) {
                                        BluetoothService.this.connection = null;
                                        connectionFailed = false;
                                        CrashReporter.error(new RuntimeException("Fatal connection issue", e));

                                        if (e instanceof BluetoothException &&
                                                e.getCause() instanceof BleDisconnectedException &&
                                                ((BleDisconnectedException) e.getCause())
                                                        .state == 21) {
                                            notifications.showDisconnectedNotification(
                                                    R.string.device_disconnected_low_power_error);
                                        } else if (e instanceof BluetoothException) {
                                            notifications.showDisconnectedNotification(
                                                    R.string.device_disconnected_error);
                                        } else {
                                            notifications.showDisconnectedNotification(
                                                    R.string.bluetooth_unexpected_error);
                                        }
                                        // stopForeground(false) leaves the error notification
                                        // visible after the service stops.
                                        stopForeground(false);
                                        BluetoothService.this.stopSelf();
                                    }
                                }
                        );

        // Drives the shown state from the library's connection events while no disconnect retry is
        // pending.
        Disposable stateDisposable = device.observeConnectionStateChanges()
                .filter(new Predicate<RxBleConnection.RxBleConnectionState>() {
                    @Override
                    public boolean test(RxBleConnection.RxBleConnectionState connectionState) {
                        return !connectionFailed;
                    }
                })
                .subscribe(new Consumer<RxBleConnection.RxBleConnectionState>() {
                    @Override public void accept(RxBleConnection.RxBleConnectionState value) {
                        switch (value) {
                            case CONNECTED:
                                setConnectionState(0);
                                break;
                            // CONNECTING needs no handling here because connect itself sets state
                            // 1.
                            case CONNECTING:
                                break;
                            case DISCONNECTED:
                            case DISCONNECTING:
                                setConnectionState(3);
                                break;
                        }
                    }
                });

        // Both subscriptions go into disposables so a single disconnect cancels them together.
        disposables.addAll(connectionDisposable, stateDisposable);
        setConnectionState(1);

        return true;
    }

    @Override
    public BluetoothService getService() {
        return this;
    }

    /**
     * Once in the foreground, the current state is re-applied so the service notification matches
     * it.
     */
    @Override
    public boolean tryStartForeground() {
        boolean hasForegroundStarted = super.tryStartForeground();
        if (hasForegroundStarted)
            setConnectionState(this.connectionState);
        return hasForegroundStarted;
    }

    /**
     * clear rather than dispose keeps the composite usable for the next connect; connectionState
     * and connection are left as they were.
     */
    public void disconnect() {
        disposables.clear();
        deviceAddress = null;
    }

    /**
     * Returns a device only while the state is connected and an address is set.
     */
    public BluetoothDevice getDevice() {
        if (this.connectionState == 0 && deviceAddress != null) {
            return deviceFactory.getBleDevice(deviceAddress).getBluetoothDevice();
        }
        return null;
    }

    public int getConnectionState() { return connectionState; }

    public int getBatteryLevel() {return batteryLevel; }

    public static boolean isConnected() { return connected; }

    public static boolean isUpdateInProgress() { return updateInProgress; }

    @Override
    public void onCreate() {
        AndroidInjection.inject(this);
        super.onCreate();

        // Created before the early returns below, so connect and disconnect still work when the
        // manager or GATT server is unavailable.
        disposables = new CompositeDisposable();
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);

        if (bluetoothManager == null) {
            CrashReporter.warn("BluetoothManager could not be initialised.");
            return;
        }

        // gattService is static, so these checks stop the characteristics being added twice when
        // the service is created again.
        if (gattService.getCharacteristic(GattUuids.currentTimeCharacteristic) == null)
            gattService.addCharacteristic(
                    new BluetoothGattCharacteristic(GattUuids.currentTimeCharacteristic,
                            BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                            BluetoothGattCharacteristic.PERMISSION_READ));
        if (gattService.getCharacteristic(GattUuids.localTimeCharacteristic) == null)
            gattService.addCharacteristic(
                    new BluetoothGattCharacteristic(GattUuids.localTimeCharacteristic,
                            BluetoothGattCharacteristic.PROPERTY_READ,
                            BluetoothGattCharacteristic.PERMISSION_READ));

        gattServer = bluetoothManager.openGattServer(this, gattServerCallback);

        if (gattServer == null) {
            CrashReporter.warn("Bluetooth Gatt Server could not be started.");
            return;
        }

        gattServer.addService(gattService);
    }

    /**
     * Subscriptions are cleared and the GATT server closed before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        disconnect();
        notifications.hideServiceNotification();
        notifications.cancelUpdateNotification();
        releaseResources();

        if (this.gattServer != null) {
            this.gattServer.close();
            this.gattServer = null;
        }

        super.onDestroy();

        // Broadcast directly instead of through setConnectionState, so onDisconnected's
        // notification and retry do not run here.
        broadcastState("tended.tended.info.connection_change", 3);

        // retry here runs only while updateController is active.
        if (updateController.isActive())
            updateController.retry();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Integer result = null;

        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("tended.tended.action.start_foreground") ||
                        action.equals("tended.tended.action.start_background")) {
                    // For start actions super runs before the extras are read, while stop actions
                    // disconnect first and then call super.
                    result = super.onStartCommand(intent, flags, startId);
                    this.showUpdateNotification = intent
                            .getBooleanExtra("tended.tended.extra.show_update_notification", true);
                    // Without a device_id extra the existing connection is kept, though
                    // showUpdateNotification is still updated.
                    if (intent.hasExtra("tended.tended.extra.device_id")) {
                        String address = intent.getStringExtra(
                                "tended.tended.extra.device_id");
                        connect(address);
                    }
                } else if (action.equals("tended.tended.action.stop_foreground") ||
                        action.equals("tended.tended.action.stop_service")) {
                    disconnect();
                    result = super.onStartCommand(intent, flags, startId);
                }
            }
        }

        // result is null for a null intent, a null action or any other action, so super is called
        // exactly once on every path.
        return result != null ? result : super.onStartCommand(intent, flags, startId);
    }

    /**
     * Each read builds a fresh Calendar, so it returns the time of the request; the full value is
     * always sent at offset 0 whatever offset was asked for.
     */
    private final BluetoothGattServerCallback gattServerCallback = new BluetoothGattServerCallback() {
        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
                                                BluetoothGattCharacteristic characteristic) {
            if (characteristic.getUuid().equals(GattUuids.currentTimeCharacteristic)) {
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0,
                        TimeEncoder.encodeDateTime(Calendar.getInstance(), (byte) 0));
            } else if (characteristic.getUuid().equals(GattUuids.localTimeCharacteristic)) {
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0,
                        TimeEncoder.encodeTimeZone(Calendar.getInstance()));
            } else {
                // Any other characteristic gets GATT_FAILURE and no value.
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_FAILURE, 0, null);
            }
        }
    };

    /**
     * Not one of the types retryWhen retries, so a failed pairing ends the connection at once and
     * the terminal handler shows bluetooth_unexpected_error.
     */
    private class PairingFailedException extends RuntimeException { }
}
