package app.account.viewmodels;

import android.bluetooth.BluetoothDevice;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.r;

import java.util.UUID;

import app.account.DfuUpdateManager;
import f.b.m0.a_2;
import io.reactivex.functions.Consumer;

public class BluetoothViewModel extends ViewModel {

    private DfuUpdateManager bluetoothService;
    private f.b.e0.b_2 disposables = new f.b.e0.b_2();

    /**
     * Package-private constructor, so code outside this package obtains instances through
     * BluetoothViewModelFactory.
     */
    BluetoothViewModel(DfuUpdateManager service) {
        this.bluetoothService = service;
    }

    /**
     * Runs checkForUpdate for the device address and posts each emitted Integer to a new holder.
     * The subscription lasts until onCleared.
     */
    public r<Integer> getSignalStrength(BluetoothDevice device) {
        final r<Integer> result = new r<>();
        disposables.c(bluetoothService.checkForUpdate(device.getAddress())
                .b(a_2.b())
                .d(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) {
                        result.a(integer);
                    }
                })
        );

        return result;
    }

    /**
     * Reads getDfuResult directly, with no subscription or thread switch.
     */
    public Integer getSignalForUuid(UUID uuid) {
        return bluetoothService.getDfuResult(uuid);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        disposables.a();
    }
}
