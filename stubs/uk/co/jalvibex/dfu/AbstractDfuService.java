// Stand-in for the vendor DFU library uk.co.jalvibex.dfu, which no registry serves: only the
// members the app calls. Runs one firmware update per start: reads the device address extra,
// takes the firmware packages from getFirmwareUris, sends the application image that each one's
// manifest.json names to the device over the app's BLE client (size on the control point, the image
// in packets, then an activate command that the device refuses for a bad image; a package without
// that image fails the update), broadcasts the progress with the app's codes, records the
// result and hands the device back through deliverDeviceAddress.
package uk.co.jalvibex.dfu;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Maybe;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractDfuService extends BaseDfuService {
    public static final UUID CONTROL_POINT = UUID.fromString("00003020-0000-1000-8000-00805f9b34fb");
    public static final UUID PACKET = UUID.fromString("00003021-0000-1000-8000-00805f9b34fb");
    public static final byte COMMAND_START = 1;
    public static final byte COMMAND_ACTIVATE = 2;
    private static final int PACKET_SIZE = 20;
    private static final int PROGRESS_COMPLETED = -1;
    private static final int PROGRESS_FAILED = -2;
    private static final int PROGRESS_CANCELLED = -3;
    private static final String CHANNEL_ID = "tended_dfu";

    private RxBleClient bleClient;
    private Disposable transfer;
    private boolean running = false;
    private String deviceAddress;
    private UUID operationId;
    private int currentZipNumber = -1;
    private int zipCount = -1;
    private int progress = -1;

    protected abstract TaskStackBuilder getNotificationManagerCompat();

    protected abstract Maybe<List<Uri>> getFirmwareUris(String deviceId);

    protected abstract void recordProgress(UUID operationId, int progress);

    protected abstract void deliverDeviceAddress(String address);

    public void setBleClient(RxBleClient bleClient) {
        this.bleClient = bleClient;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_START_FOREGROUND.equals(action) || ACTION_START_BACKGROUND.equals(action)) {
            tryStartForeground();
            if (!running) {
                startUpdate(intent.getStringExtra("tended.tended.extra.device_address"));
            }
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * One service instance runs one update, so bound clients get its id from the start.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        operationId = UUID.randomUUID();
    }

    @Override
    public void onDestroy() {
        if (running && transfer != null) {
            transfer.dispose();
            finish(PROGRESS_CANCELLED);
        }
        super.onDestroy();
    }

    private synchronized void startUpdate(final String address) {
        running = true;
        deviceAddress = address;
        setServiceState(false, true);
        transfer = getFirmwareUris(address)
                .toSingle()
                .flatMapCompletable(new Function<List<Uri>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(final List<Uri> uris) {
                        // The connection lasts until every file is sent, then firstOrError ends it.
                        return bleClient.getBleDevice(address).establishConnection(false)
                                .flatMapSingle(new Function<RxBleConnection, SingleSource<Boolean>>() {
                                    @Override
                                    public SingleSource<Boolean> apply(RxBleConnection connection) {
                                        return sendFiles(connection, uris).toSingleDefault(true);
                                    }
                                })
                                .firstOrError()
                                .ignoreElement();
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action() {
                    @Override
                    public void run() {
                        finish(PROGRESS_COMPLETED);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        finish(PROGRESS_FAILED);
                    }
                });
    }

    private Completable sendFiles(RxBleConnection connection, List<Uri> uris) {
        List<Completable> files = new ArrayList<>();
        for (int i = 0; i < uris.size(); i++) {
            files.add(sendFile(connection, uris.get(i), i + 1, uris.size()));
        }
        return Completable.concat(files);
    }

    private Completable sendFile(final RxBleConnection connection, final Uri uri, final int number,
                                 final int count) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws IOException {
                currentZipNumber = number;
                zipCount = count;
                Intent info = new Intent("tended.tended.broadcast.update_progress");
                info.putExtra("tended.tended.extra.current_update", new int[]{number, count});
                LocalBroadcastManager.getInstance(AbstractDfuService.this).sendBroadcast(info);
                publishProgress(0);

                final byte[] image = readImage(uri);
                int size = image.length;
                List<Completable> writes = new ArrayList<>();
                writes.add(connection.writeCharacteristic(CONTROL_POINT, new byte[]{COMMAND_START,
                        (byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24)})
                        .ignoreElement());
                for (int offset = 0; offset < size; offset += PACKET_SIZE) {
                    final int end = Math.min(offset + PACKET_SIZE, size);
                    writes.add(connection.writeCharacteristic(PACKET, Arrays.copyOfRange(image, offset, end))
                            .ignoreElement()
                            .doOnComplete(new Action() {
                                @Override
                                public void run() {
                                    publishProgress(end * 100 / image.length);
                                }
                            }));
                }
                writes.add(connection.writeCharacteristic(CONTROL_POINT, new byte[]{COMMAND_ACTIVATE})
                        .ignoreElement());
                return Completable.concat(writes);
            }
        });
    }

    /**
     * The entry of the zip package that its manifest.json names as the application's bin_file.
     */
    private byte[] readImage(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = zip.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                entries.put(entry.getName(), out.toByteArray());
            }
        }
        byte[] manifest = entries.get("manifest.json");
        byte[] image = null;
        if (manifest != null) {
            try {
                image = entries.get(new JSONObject(new String(manifest, "UTF-8")).getJSONObject("manifest")
                        .getJSONObject("application").getString("bin_file"));
            } catch (JSONException e) {
                // No application image; failed below.
            }
        }
        if (image == null) {
            throw new IOException("No application image in " + uri);
        }
        return image;
    }

    private void publishProgress(int value) {
        if (value == progress) {
            return;
        }
        progress = value;
        Intent intent = new Intent("tended.tended.broadcast.update_progress");
        intent.putExtra("tended.tended.extra.progress_data", value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        if (value >= 0) {
            NotificationManagerCompat.from(this).notify(getForegroundId(), getInitialServiceNotification());
        }
    }

    /**
     * Records and broadcasts the final code once, then returns the device to the app.
     */
    private synchronized void finish(int code) {
        if (!running) {
            return;
        }
        running = false;
        recordProgress(operationId, code);
        publishProgress(code);
        setServiceState(false, false);
        deliverDeviceAddress(deviceAddress);
        stopForeground(true);
        stopSelf();
    }

    @Override
    protected Notification getInitialServiceNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Firmware update", NotificationManager.IMPORTANCE_LOW));
        }
        PendingIntent contentIntent = getNotificationManagerCompat().getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle("Updating firmware")
                .setContentText(zipCount > 0 ? "Update " + currentZipNumber + " of " + zipCount : "Starting")
                .setProgress(100, Math.max(progress, 0), false)
                .setContentIntent(contentIntent)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .build();
    }

    @Override
    int getForegroundId() {
        return 475458;
    }

    @Override
    protected void setServiceState(Boolean connectionState, Boolean updateState) {
        if (updateState != null) {
            DfuOrchestrator.setServiceActive(updateState);
        }
    }

    @Override
    protected boolean isUpdating() {
        return running;
    }

    @Override
    public UUID getOperationId() {
        return operationId;
    }

    @Override
    public int getCurrentZipNumber() {
        return currentZipNumber;
    }

    @Override
    public int getZipCount() {
        return zipCount;
    }

    @Override
    public int getProgress() {
        return progress;
    }
}
