/*
 * Keeps downloaded firmware packages in step with device firmware records. doWork loads the
 * records, either all of them or the one named by the "key_mac_address" input, and keeps one per
 * product iteration. It deletes stored packages that match each kept record's current build or
 * version, then asks the API for updates per iteration. Each offered update not yet stored is
 * downloaded by downloadFirmware and inserted with its file Uri. The DAOs and updateDir are set
 * only in accept, which must run before any helper.
 */
package tended.tended.sync.workers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.WorkerParameters;

import app.auth.ApiResponse;
import app.auth.FirmwareKey;
import app.auth.FirmwareRecord;
import app.auth.FirmwareUpdate;
import app.auth.UpdateCheck;
import app.di.AppComponent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import app.logging.CrashReporter;

import tended.tended.database.dao.ActivityRecordDao;
import tended.tended.database.dao.ReadingDao;
import tended.tended.utils.UriFile;

public class GetDfuWorker extends BaseWorker {
    /**
     * Parent directory for downloads; accept builds updateDir beneath it.
     */
    @Inject
    UriFile storage;
    /**
     * Stored firmware packages, which are looked up, counted, inserted and deleted as
     * FirmwareUpdate rows.
     */
    private ReadingDao dfuDao;
    /**
     * Source of the per-device FirmwareRecord rows read by loadDfuList.
     */
    private ActivityRecordDao deviceDao;
    private File updateDir;

    public GetDfuWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Returns the saved file's Uri, or null after reporting the IOException; doWork treats null as
     * a reason to retry.
     */
    private Uri downloadFirmware(FirmwareUpdate firmwareUpdate) {
        URLConnection urlConnection = null;
        try {
            // mkdir creates only the last level, so the storage directory must already exist.
            if (!updateDir.exists() && !updateDir.mkdir()) {
                throw new IOException("Update folder could not be created");
            }
            // %f prints six decimals, so code "P", iteration 2.0 and version "1.3" give
            // "P_2.000000_1.3.zip".
            String fileName = String.format("%s_%f_%s.zip", firmwareUpdate.getProductCode(), firmwareUpdate.getProductIteration(), firmwareUpdate.getFirmwareVersion());
            File updateFile = new File(updateDir, fileName);

            // A leftover file with the same name is removed first; if it cannot be removed,
            // nothing is downloaded.
            if (updateFile.exists() && !updateFile.delete()) {
                throw new IOException("Update file already exists and couldn't be deleted");
            }

            URL url = new URL(firmwareUpdate.getUrl());
            urlConnection = url.openConnection();
            // A value of -1 means the server sent no length, which selects the chunked loop
            // instead of one exact-size read.
            int size = urlConnection.getContentLength();
            byte[] fileData;
            try (DataInputStream dis = new DataInputStream(urlConnection.getInputStream())) {
                if (size >= 0) {
                    fileData = new byte[size];
                    // readFully throws EOFException if the body ends early, so a truncated
                    // download returns null.
                    dis.readFully(fileData);
                } else {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = dis.read(buffer)) != -1) {
                        bos.write(buffer, 0, read);
                    }
                    fileData = bos.toByteArray();
                }
            }

            // The file is written only after the whole body is in memory, so a network failure
            // leaves no new file.
            try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(updateFile))) {
                dos.write(fileData);
                dos.flush();
            }

            return Uri.fromFile(updateFile);
        } catch (IOException e) {
            CrashReporter.error(new RuntimeException("Error when downloading/saving DFU update", e));
            return null;
        } finally {
            // This runs on success and failure alike, and only HTTP connections are disconnected.
            if (urlConnection instanceof HttpURLConnection) {
                ((HttpURLConnection) urlConnection).disconnect();
            }
        }
    }

    /**
     * For each kept record, deletes the stored packages whose version or build matches it, then
     * completes. With a build number the lookup uses the build; otherwise the product code is
     * parsed as a double, and a non-numeric code fails the stream.
     */
    private io.reactivex.Completable deleteOldDfus(HashMap<Float, FirmwareRecord> dfuHashMap) {
        return Observable.fromIterable(dfuHashMap.entrySet())
                .flatMapMaybe((io.reactivex.functions.Function<Map.Entry<Float, FirmwareRecord>, io.reactivex.MaybeSource<List<FirmwareUpdate>>>) floatDFUNotificationContentEntry -> {
                    FirmwareRecord record = floatDFUNotificationContentEntry.getValue();
                    io.reactivex.MaybeSource<List<FirmwareUpdate>> dfuObservable;
                    if (record.getBuildNumber() != null) {
                        dfuObservable = dfuDao.observeReadings("PROTECT", floatDFUNotificationContentEntry.getKey(), record.getBuildNumber());
                    } else {
                        double dfuVersion = Double.valueOf(record.getProductCode());
                        dfuObservable = dfuDao.observeReadings("PROTECT", floatDFUNotificationContentEntry.getKey(), dfuVersion);
                    }
                    return dfuObservable;
                })
                .doOnNext((io.reactivex.functions.Consumer<List<FirmwareUpdate>>) list -> {
                    for (FirmwareUpdate firmwareUpdate : list) {
                        Uri uri = firmwareUpdate.getUri();
                        if (uri != null && uri.getPath() != null) {
                            File fileName = new File(uri.getPath());
                            if (fileName.exists()) {
                                // A file that exists but cannot be deleted keeps its row. Rows
                                // with no path, or whose file is already gone, are removed.
                                if (!fileName.delete()) {
                                    continue;
                                }
                            }
                        }
                        dfuDao.deleteReading(firmwareUpdate);
                    }
                }).ignoreElements();
    }

    /**
     * The record's product code is sent as the firmware version. filter yields an empty Maybe when
     * okFilter rejects the response.
     */
    private io.reactivex.Maybe<ApiResponse<UpdateCheck>> fetchDfu(float productIteration, FirmwareRecord firmwareRecord) {
        FirmwareKey.FirmwareKeyBuilder keyBuilder = new FirmwareKey.FirmwareKeyBuilder();
        keyBuilder.withProductIteration(Float.valueOf(productIteration));
        keyBuilder.withFirmwareVersion(firmwareRecord.getProductCode());
        if (firmwareRecord.getBuildNumber() != null) {
            keyBuilder.withBuildNumber(firmwareRecord.getBuildNumber());
        }
        return api.sendUpdate(keyBuilder.build())
                .filter(okFilter());
    }

    /**
     * The map applies only to the single-record branch, wrapping that record in a one-element list
     * so both branches give a list.
     */
    private Single<List<FirmwareRecord>> loadDfuList(@Nullable String macAddress) {
        return macAddress == null ? deviceDao.getAllRecords() : deviceDao.getRecordByName(macAddress)
                .map((io.reactivex.functions.Function<FirmwareRecord, List<FirmwareRecord>>) Collections::singletonList);
    }

    /**
     * True when val is newer than other. With no build numbers, the product codes compare as
     * floats, so "2.1" beats "2.0". When both have build numbers, those compare. When only val has
     * one, the result is true; when only other has one, or the values are equal, it is false.
     */
    private boolean isNewer(FirmwareRecord val, FirmwareRecord other) {
        boolean newer = false;
        if (val.getBuildNumber() == null && other.getBuildNumber() == null) {
            newer = Float.valueOf(other.getProductCode()) <
                    Float.valueOf(val.getProductCode());
        } else if (val.getBuildNumber() != null && other.getBuildNumber() != null) {
            newer = other.getBuildNumber() < val.getBuildNumber();
        } else if (val.getBuildNumber() != null && other.getBuildNumber() == null) {
            newer = true;
        }
        return newer;
    }

    @Override
    void accept(AppComponent component) {
        component.inject(this);
        deviceDao = database.contactDao();
        dfuDao = database.mobileImageDao();
        // Only the File object is made here; downloadFirmware creates the folder when it is
        // needed.
        updateDir = new File(storage, "updates/");
    }

    @SuppressLint("CheckResult")
    @NonNull
    @Override
    public Result doWork() {
        super.doWork();
        String macAddress = getInputData().getString("key_mac_address");
        loadDfuList(macAddress)
                .flatMapObservable((io.reactivex.functions.Function<List<FirmwareRecord>, ObservableSource<Map.Entry<Float, FirmwareRecord>>>) firmwareRecords -> {
                    HashMap<Float, FirmwareRecord> filteredFirmware = new HashMap<>();
                    for (FirmwareRecord firmwareRecord : firmwareRecords) {
                        // Records lacking an iteration or a product code are skipped, since both
                        // feed the map key and the update request.
                        if (firmwareRecord.getProductIteration() != null && firmwareRecord.getProductCode() != null) {
                            if (!filteredFirmware.containsKey(firmwareRecord.getProductIteration())) {
                                filteredFirmware.put(firmwareRecord.getProductIteration(), firmwareRecord);
                            } else {
                                FirmwareRecord firmwareRecord2 = filteredFirmware.get(firmwareRecord.getProductIteration());
                                // One record is kept per iteration; the stored one is replaced
                                // when isNewer(stored, current) is true.
                                if (isNewer(firmwareRecord2, firmwareRecord)) {
                                    filteredFirmware.put(firmwareRecord.getProductIteration(), firmwareRecord);
                                }
                            }
                        }
                    }
                    // andThen starts the update checks only after all deletions have completed.
                    return deleteOldDfus(filteredFirmware)
                            .andThen(Observable.fromIterable(filteredFirmware.entrySet()));
                })
                .flatMapMaybe((io.reactivex.functions.Function<Map.Entry<Float, FirmwareRecord>, io.reactivex.MaybeSource<ApiResponse<UpdateCheck>>>) entry -> fetchDfu(entry.getKey(), entry.getValue()))
                .flatMap((io.reactivex.functions.Function<ApiResponse<UpdateCheck>, ObservableSource<FirmwareUpdate>>) s -> {
                    UpdateCheck update = s.getResults();
                    // A null result ends the whole pipeline, so any remaining iterations are not
                    // checked in this run.
                    if (update == null) {
                        return Observable.error(new RuntimeException("DFU result is null"));
                    }
                    if (update.isUpdateAvailable() && !update.getUpdates().isEmpty()) {
                        return Observable.fromIterable(update.getUpdates());
                    }
                    return Observable.empty();
                })
                .filter((io.reactivex.functions.Predicate<FirmwareUpdate>) s -> {
                    // Versions with a dot are counted as doubles and others as integers, so "1.4"
                    // is looked up as 1.4 and "14" as 14. An update that is already stored is not
                    // downloaded again, and a non-numeric version fails the pipeline.
                    if (s.getFirmwareVersion().contains(".")) {
                        return dfuDao.countReadings(s.getProductCode(), s.getProductIteration(), Double.valueOf(s.getFirmwareVersion())) == 0;
                    } else {
                        return dfuDao.countReadings(s.getProductCode(), s.getProductIteration(), Integer.valueOf(s.getFirmwareVersion())) == 0;
                    }
                })
                .flatMapMaybe((io.reactivex.functions.Function<FirmwareUpdate, io.reactivex.MaybeSource<FirmwareUpdate>>) firmwareUpdate -> {
                    Uri uri = downloadFirmware(firmwareUpdate);
                    if (uri == null) {
                        // A failed download requests a retry but skips only this update, so the
                        // others still download.
                        setRetry(true);
                        return io.reactivex.Maybe.empty();
                    }
                    // The stored Uri is what deleteOldDfus later uses to find and remove the file.
                    firmwareUpdate.setUri(uri);

                    return io.reactivex.Maybe.just(firmwareUpdate);
                })
                .subscribe((io.reactivex.functions.Consumer<FirmwareUpdate>) firmwareUpdate -> dfuDao.insertReading(firmwareUpdate),
                        new ErrorConsumer());

        if (macAddress != null) {
            clearRetry();
        }
        return resolveResult();
    }
}
