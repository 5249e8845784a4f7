/*
 * Opens a short-lived raw GATT connection to an address, calls the hidden refresh method on it to
 * drop cached services, and emits the BluetoothGatt; BluetoothService uses its success as the
 * signal to retry. Disposal disconnects and closes the link, the attempt fails if no connection
 * callback arrives within 5 s, success is delayed by 600 ms, and every error is reported to
 * CrashReporter before it propagates.
 */
package tended.tended.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import app.logging.CrashReporter;

final class GattConnector {
    static Single<BluetoothGatt> connect(final Context context, final String address) {
        return Single.create(new SingleOnSubscribe<BluetoothGatt>() {
            @Override
            public void subscribe(final SingleEmitter<BluetoothGatt> emitter) throws Exception {
                final BluetoothGattCallback callback = new BluetoothGattCallback() {
                    @Override
                    public void onConnectionStateChange(final BluetoothGatt gatt,
                                                        final int status, int newState) {
                        // Callbacks that arrive after disposal are ignored, including the one
                        // produced by the disconnect in the dispose action.
                        if (emitter.isDisposed()) return;

                        // Anything but a successful connect fails the Single, so a later
                        // disconnect callback cannot count as success.
                        if (status == BluetoothGatt.GATT_SUCCESS &&
                                newState == BluetoothProfile.STATE_CONNECTED) {
                            try {
                                // Use reflection to call the hidden refresh method, which clears
                                // the cached services of the device.
                                Method refresh = gatt.getClass().getMethod("refresh");
                                // A missing or failing refresh method turns into an error instead
                                // of a success.
                                refresh.invoke(gatt);
                            } catch (Exception e) {
                                emitter.onError(e);
                                return;
                            }

                            // After onSuccess RxJava disposes the resource set below, so the link
                            // is disconnected and closed right after the refresh.
                            emitter.onSuccess(gatt);

                        } else {
                            emitter.onError(new RuntimeException(
                                    "Could not connect to Bluetooth device to rediscover services"));
                        }
                    }
                };

                BluetoothManager bluetoothManager =
                        (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

                if (bluetoothManager != null) {
                    BluetoothDevice device = bluetoothManager.getAdapter().getRemoteDevice(address);
                    // autoConnect false makes this a direct connection attempt instead of waiting
                    // for the device to appear.
                    final BluetoothGatt gatt = device.connectGatt(context, false, callback);
                    emitter.setDisposable(Disposables.fromAction(new Action() {
                        @Override
                        public void run() {
                            gatt.disconnect();
                            gatt.close();
                        }
                    }));

                } else {
                    // A failed setup ends the Single at once, so the retry chain in
                    // BluetoothService stops too.
                    emitter.onError(new RuntimeException("Bluetooth manager could not be retrieved"));
                }
            }
        })
        .timeout(5L, TimeUnit.SECONDS)
        .delay(600L, TimeUnit.MILLISECONDS)
        .doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                CrashReporter.error(new RuntimeException("Error with refreshing services", throwable));
            }
        });
    }
}
