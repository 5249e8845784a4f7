/*
 * Firmware-update service built on AbstractDfuService that gets a device's firmware file URIs from
 * DfuUpdateManager, caches progress there and builds the back stack its notification opens. Once
 * the base class hands over a device address, the device is passed back to BluetoothService to be
 * reconnected with the update check turned off.
 */
package tended.tended.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.TaskStackBuilder;

import dagger.android.AndroidInjection;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import app.account.DfuUpdateManager;
import app.di.ComponentMarker;
import app.auth.FirmwareUpdate;

import tended.tended.activities.MasterActivity;
import tended.tended.activities.PairFlowActivity;

import uk.co.jalvibex.dfu.AbstractDfuService;

@ComponentMarker
public class DfuService extends AbstractDfuService {

    @Inject DfuUpdateManager repository;

    /**
     * The stack is MasterActivity then PairFlowActivity with skip_to_dfu set, so backing out of
     * the pair flow lands on MasterActivity; being static, other code can build the same stack
     * from any Context.
     */
    public static TaskStackBuilder createNotificationBuilder(Context context) {
        Intent intent = new Intent(context, MasterActivity.class);
        Intent dfu = new Intent(context, PairFlowActivity.class);
        dfu.putExtra("tended.tended.skip_to_dfu", true);
        TaskStackBuilder notificationManager = TaskStackBuilder.create(context);
        notificationManager.addNextIntent(intent);
        notificationManager.addNextIntent(dfu);
        return notificationManager;
    }

    @Override
    protected TaskStackBuilder getNotificationManagerCompat() {
        return DfuService.createNotificationBuilder(this);
    }

    @Override
    protected Maybe<List<Uri>> getFirmwareUris(String deviceId) {
        return repository.fetchUpdates(deviceId)
                .flatMap(new Function<List<FirmwareUpdate>, MaybeSource<List<Uri>>>() {
                    @Override
                    public MaybeSource<List<Uri>> apply(List<FirmwareUpdate> updates) throws Exception {
                        List<Uri> uris = new ArrayList<>();
                        for(FirmwareUpdate update : updates) {
                            uris.add(update.getUri());
                        }
                        return uris.size() > 0 ? Maybe.just(uris) : Maybe.<List<Uri>>empty();
                    }
                });
    }

    @Override
    protected void recordProgress(UUID uuid, int progress) {
        repository.cacheDfuResult(uuid, progress);
    }

    @Override
    protected void deliverDeviceAddress(String address) {
        Intent intent = new Intent(DfuService.this, BluetoothService.class);
        intent.setAction("tended.tended.action.start_foreground");
        intent.putExtra("tended.tended.extra.device_id", address);
        // False stops BluetoothService from checking for updates again on this reconnect.
        intent.putExtra("tended.tended.extra.show_update_notification", false);

        // From Android O a service started from the background must go through
        // startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    @Override
    public void onCreate() {
        // Injection comes before super.onCreate so the repository is set before the base class
        // starts.
        AndroidInjection.inject(this);
        super.onCreate();
    }
}
