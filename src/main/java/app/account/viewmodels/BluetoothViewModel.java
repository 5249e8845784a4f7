/*
 * Exposes results from a DfuUpdateManager. getSignalStrength subscribes to checkForUpdate for a
 * device's address on an io thread and posts each integer it emits to a new LiveData.
 * getSignalForUuid reads a result synchronously. Subscriptions are collected and cleared in
 * onCleared.
 */
package app.account.viewmodels;

import android.bluetooth.BluetoothDevice;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.UUID;

import app.account.DfuUpdateManager;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;

public class BluetoothViewModel extends ViewModel {

    private DfuUpdateManager bluetoothService;
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Package-private, so it is built through the factory in this package.
     */
    BluetoothViewModel(DfuUpdateManager service) {
        this.bluetoothService = service;
    }

    public MutableLiveData<Integer> getSignalStrength(BluetoothDevice device) {
        final MutableLiveData<Integer> result = new MutableLiveData<>();
        // Each call starts its own subscription and returns its own LiveData. The subscription
        // lives until onCleared, even if the caller stops observing.
        disposables.add(bluetoothService.checkForUpdate(device.getAddress())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) {
                        result.postValue(integer);
                    }
                })
        );

        return result;
    }

    public Integer getSignalForUuid(UUID uuid) {
        // Calls getDfuResult on the calling thread and returns its result unchanged.
        return bluetoothService.getDfuResult(uuid);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        disposables.clear();
    }
}
