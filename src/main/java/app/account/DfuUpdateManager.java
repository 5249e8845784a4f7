/*
 * Checks whether firmware updates exist for a device. A per-device check looks up the device's
 * record and requires connectivity. It then enqueues GetDfuWorker under the unique name
 * "dfu_single_update", waits through LiveData for that job to succeed, and queries the stored
 * update list by the record's product iteration and its build number or product code. The outcome
 * becomes an integer code that callers can cache in SharedPreferences for one device UUID. A
 * separate due check enqueues the same unique job with network constraints once the last recorded
 * check is more than a day old; because both paths use REPLACE, a new request supersedes a queued
 * or running one.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

import java.net.ConnectException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.auth.FirmwareRecord;
import app.auth.FirmwareUpdate;
import app.sync.SyncScheduler;
import tended.tended.database.TendedDatabase;
import tended.tended.database.dao.ActivityRecordDao;
import tended.tended.database.dao.ReadingDao;
import tended.tended.sync.workers.GetDfuWorker;

public class DfuUpdateManager {

    /**
     * Source of the FirmwareRecord rows, looked up by name.
     */
    private ActivityRecordDao dao;
    /**
     * Queried for the FirmwareUpdate list that fetchUpdates returns.
     */
    private ReadingDao measurementDao;
    private SharedPreferences preferences;
    /**
     * Read by UpdateObserver to watch the state of the unique job.
     */
    WorkManager workManager;
    private ConnectivityManager connectivityManager;
    /**
     * Shared and overwritten by isOlderThanYesterday on every call.
     */
    private Calendar calendar;

    public DfuUpdateManager(TendedDatabase db,
                            WorkManager manager,
                            SharedPreferences preferences,
                            Context appContext,
                            Calendar calendar) {
        dao = db.contactDao();
        measurementDao = db.mobileImageDao();
        workManager = manager;
        this.preferences = preferences;
        this.connectivityManager =
                (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.calendar = calendar;
    }

    /**
     * LiveData observer registration and removal go through here because LiveData requires the
     * main thread for both.
     */
    private void runOnMainThread(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    /**
     * A null macAddress sends no input data, which is how the due check enqueues the job. Network
     * constraints are added only on that path, since the per-device path checks connectivity
     * itself before enqueueing. REPLACE cancels any pending or running job of the same name, so
     * the two checks supersede each other.
     */
    private void enqueueUpdateWorker(String macAddress, boolean withNetworkConstraints) {
        androidx.work.OneTimeWorkRequest.Builder builder = new androidx.work.OneTimeWorkRequest.Builder(GetDfuWorker.class)
                .addTag("dfu_single_update");
        if(macAddress != null) {
            Data.Builder inputBuilder = new Data.Builder();
            inputBuilder.putString("key_mac_address", macAddress);
            builder.setInputData(inputBuilder.build());
        }
        if(withNetworkConstraints) {
            builder.setConstraints(SyncScheduler.buildNetworkConstraints());
        }
        workManager
                .enqueueUniqueWork(
                        "dfu_single_update",
                        ExistingWorkPolicy.REPLACE, builder.build()
                );
    }

    /**
     * Subtracts one calendar day from the current time and compares against it: a timestamp 25
     * hours old counts as older than yesterday, and one 23 hours old does not.
     */
    private boolean isOlderThanYesterday(long timestamp) {
        Date lastCheck = new Date(timestamp);
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.DATE, -1);
        Date yesterday = calendar.getTime();
        return lastCheck.before(yesterday);
    }

    /**
     * Returns false both when there is no active network and when one exists but is not connected.
     */
    final boolean isNetworkConnected() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }

    /**
     * The 10-second timeout covers the record lookup and the wait for the worker, not the
     * fetchUpdates query that follows, and it fails with a TimeoutException. The worker-state
     * callback emits on the main thread, so observeOn moves the database query onto the io
     * scheduler. The Boolean from the worker is ignored; fetchUpdates runs whenever the wait
     * succeeds.
     */
    private Maybe<List<FirmwareUpdate>> checkWithTimeout(final String macAddress) {
        return dao.getRecordByName(macAddress)
                .flatMap(new UpdateCheckFunction(this, macAddress))
                .timeout(
                        10L,
                        TimeUnit.SECONDS)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMapMaybe(new Function<Boolean, MaybeSource<List<FirmwareUpdate>>>() {
                    @Override
                    public MaybeSource<List<FirmwareUpdate>> apply(Boolean result) {
                        return DfuUpdateManager.this.fetchUpdates(macAddress);
                    }
                });
    }

    /**
     * Maps the outcome to a code. It returns 0 when at least one update is found and 1 when the
     * update query yields nothing. It returns 3 when the device is offline and 2 for anything
     * else, including the timeout, a failed or cancelled worker, and a record missing product
     * iteration or product code. The Single never errors, because every failure becomes a code.
     */
    public Single<Integer> checkForUpdate(final String macAddress) {
        return checkWithTimeout(macAddress)
                .flatMapSingle(new Function<List<FirmwareUpdate>, SingleSource<? extends Integer>>() {
                    @Override
                    public SingleSource<? extends Integer> apply(List<FirmwareUpdate> firmwareUpdates) {
                        // The list is not inspected here; reaching this point means fetchUpdates
                        // produced a non-empty list.
                        return Single.just(0);
                    }
                })
                .onErrorReturn(new Function<Throwable, Integer>() {
                    @Override
                    public Integer apply(Throwable throwable) {
                        // An empty result from fetchUpdates makes flatMapSingle signal
                        // NoSuchElementException, which lands here as the no-update case.
                        if (throwable instanceof NoSuchElementException) {
                            return 1;
                        }
                        else if(throwable instanceof ConnectException) {
                            return 3; // no network connectivity
                        }
                        else {
                            return 2; //generic error
                        }
                    }
                });
    }

    /**
     * Holds only one device's result at a time, stored as the UUID text, a colon and the code.
     * UUID text has hyphens but no colons, so split(":") gives the UUID and then the code. If the
     * cache holds a UUID with ":1", passing that same UUID returns 1, while any other UUID or an
     * empty cache returns null.
     */
    public Integer getDfuResult(UUID macAddress) {
        String cache = preferences.getString("dfu_result_cache", null);
        if(cache == null) return null;
        String[] split = cache.split(":");
        UUID cachedMac = UUID.fromString(split[0]);
        if(cachedMac.equals(macAddress)) {
            return Integer.parseInt(split[1]);
        }
        else {
            return null;
        }
    }

    /**
     * A stored -1, the default, means no check was ever recorded, so the job is enqueued. The
     * timestamp is saved when the job is enqueued, not when it finishes, so a worker that fails
     * still delays the next due check.
     */
    public void checkForUpdatesIfDue() {
        long lastCheck = preferences.getLong("dfu_last_update_check", -1);
        if(lastCheck == -1 || isOlderThanYesterday(lastCheck)) {
            enqueueUpdateWorker(null, true);
            preferences.edit().putLong("dfu_last_update_check", new Date().getTime()).apply();
        }
    }

    /**
     * Overwrites the previous entry, whatever device it belonged to.
     */
    public void cacheDfuResult(UUID macAddress, int result) {
        preferences.edit().putString(
                "dfu_result_cache",
                macAddress.toString() + ":" + result).apply();
    }

    /**
     * Requires both product iteration and product code on the record; otherwise it errors with
     * IllegalStateException. When a build number exists it is passed as an int. Otherwise the
     * product code string is parsed with Double.valueOf, and non-numeric text errors the stream
     * with NumberFormatException. An empty list becomes an empty Maybe so callers can tell "no
     * updates" apart from a result.
     */
    public Maybe<List<FirmwareUpdate>> fetchUpdates(final String deviceName) {
        return dao.getRecordByName(deviceName)
                .flatMapMaybe(new Function<FirmwareRecord, MaybeSource<List<FirmwareUpdate>>>() {
                    @Override
                    public MaybeSource<List<FirmwareUpdate>> apply(FirmwareRecord record) {
                        if(
                                record.getProductIteration() != null &&
                                        record.getProductCode() != null
                        ) {
                            Maybe<List<FirmwareUpdate>> maybe;
                            if(record.getBuildNumber() != null) {
                                maybe = measurementDao.getReadings(
                                        "PROTECT",
                                        record.getProductIteration().floatValue(),
                                        record.getBuildNumber().intValue());
                            }
                            else {
                                maybe = measurementDao.getReadings(
                                        "PROTECT",
                                        record.getProductIteration().floatValue(),
                                        Double.valueOf(record.getProductCode()).doubleValue());
                            }
                            return maybe.flatMap(new Function<List<FirmwareUpdate>, MaybeSource<List<FirmwareUpdate>>>() {
                                @Override
                                public MaybeSource<List<FirmwareUpdate>> apply(List<FirmwareUpdate> firmwareUpdates) {
                                    if(firmwareUpdates.isEmpty()) {
                                        return Maybe.empty();
                                    }
                                    else {
                                        return Maybe.just(firmwareUpdates);
                                    }
                                }
                            });
                        }
                        else {
                            return Maybe.error((Throwable)new IllegalStateException(
                                    "Device does not have a valid product iteration " +
                                            "or firmware version in the database"));
                        }
                    }
                });
    }

    /**
     * Runs once the device record is found; the record itself is not used. Offline it fails at
     * once with ConnectException, which checkForUpdate turns into code 3. Otherwise it enqueues
     * the worker for this address and returns a Single that waits on the job's state.
     */
    static class UpdateCheckFunction implements Function<FirmwareRecord, SingleSource<Boolean>> {

        final DfuUpdateManager manager;
        final String macAddress;

        UpdateCheckFunction(DfuUpdateManager manager, String macAddress) {
            this.manager = manager;
            this.macAddress = macAddress;
        }

        @Override
        public SingleSource<Boolean> apply(FirmwareRecord databaseFirmwareString) {
            if(!manager.isNetworkConnected()) {
                return Single.error(
                        (Throwable)new ConnectException("No network connectivity"));
            }
            manager.enqueueUpdateWorker(macAddress, false);
            return Single.create(new UpdateObserver(this));
        }
    }

    /**
     * Turns the unique job's LiveData into a Single. Registration is posted to the main thread, so
     * the observer may attach after subscribe returns. Disposing the Single, including through the
     * timeout, removes the observer on the main thread.
     */
    static class UpdateObserver implements SingleOnSubscribe<Boolean> {
        final UpdateCheckFunction function;

        UpdateObserver(UpdateCheckFunction function) {
            this.function = function;
        }

        @Override
        public void subscribe(final SingleEmitter<Boolean> emitter) {
            final LiveData<List<WorkInfo>> liveData = function.manager.workManager
                    .getWorkInfosForUniqueWorkLiveData("dfu_single_update");
            final androidx.lifecycle.Observer<List<WorkInfo>> observer = new androidx.lifecycle.Observer<List<WorkInfo>>() {
                @Override
                public void onChanged(List<WorkInfo> workInfoList) {
                    // A null or empty list means no job is known under the name, which is treated
                    // as an error.
                    if (workInfoList == null || workInfoList.isEmpty()) {
                        emitter.onError(new RuntimeException("Unable to " +
                                "subscribe to updates from the DFU update" +
                                "worker"));
                        return;
                    }
                    // Only the first WorkInfo for the name is read.
                    WorkInfo info = workInfoList.get(0);
                    WorkInfo.State state = info.getState();
                    // ENQUEUED, RUNNING and BLOCKED emit nothing, so the Single keeps waiting for
                    // a later change or the timeout. The emitter ignores anything after its first
                    // terminal signal.
                    switch (state) {
                        case SUCCEEDED:
                            emitter.onSuccess(true);
                            break;
                        case CANCELLED:
                        case FAILED:
                            emitter.onError(new RuntimeException("DFU update worker" +
                                    " result is cancelled or failed"));
                            break;
                    }
                }
            };
            function.manager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    liveData.observeForever(observer);
                }
            });
            // observeForever keeps the observer until it is removed, so this disposal is what
            // detaches it once the Single ends or is disposed.
            emitter.setDisposable(Disposables.fromAction(
                    new UnsubscribeTask(this, liveData, observer)));
        }

        static class UnsubscribeTask implements Action {
            final UpdateObserver owner;
            final LiveData liveData;
            final androidx.lifecycle.Observer observer;

            UnsubscribeTask(UpdateObserver owner, LiveData liveData, androidx.lifecycle.Observer observer) {
                this.owner = owner;
                this.liveData = liveData;
                this.observer = observer;
            }

            @Override
            public void run() {
                //unsubscribe able needs to be run on the main thread
                owner.function.manager.runOnMainThread(new RemoveObserverTask(this));
            }

            /**
             * Performs the removeObserver call once the main thread runs it.
             */
            static class RemoveObserverTask implements Runnable {
                final UnsubscribeTask task;
                RemoveObserverTask(UnsubscribeTask task) {
                    this.task = task;
                }
                @Override
                public void run() {
                    task.liveData.removeObserver(task.observer);
                }
            }
        }
    }
}
