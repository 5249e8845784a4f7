package app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.work.e_2;
import androidx.work.f_2;
import androidx.work.s;
import androidx.work.t;

import f.b.a0;
import f.b.b0;
import f.b.m_2;
import f.b.o_2;
import f.b.x;
import f.b.y;
import f.b.e0.d_2;
import f.b.g0.a_2;
import f.b.g0.h_2;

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

    private ActivityRecordDao dao;
    private ReadingDao measurementDao;
    private SharedPreferences preferences;
    t workManager;
    private ConnectivityManager connectivityManager;
    private Calendar calendar;

    public DfuUpdateManager(TendedDatabase db,
                            t manager,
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

    private void runOnMainThread(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    private void enqueueUpdateWorker(String macAddress, boolean withNetworkConstraints) {
        androidx.work.m_2.a_2 builder = new androidx.work.m_2.a_2(GetDfuWorker.class)
                .a("dfu_single_update");
        if(macAddress != null) {
            e_2.a_2 inputBuilder = new e_2.a_2();
            inputBuilder.a("key_mac_address", macAddress);
            builder.a(inputBuilder.a());
        }
        if(withNetworkConstraints) {
            builder.a(SyncScheduler.buildNetworkConstraints());
        }
        workManager
                .a(
                        "dfu_single_update",
                        f_2.REPLACE, builder.a()
                );
    }

    private boolean isOlderThanYesterday(long timestamp) {
        Date lastCheck = new Date(timestamp);
        calendar.add(Calendar.DATE, -1);
        Date yesterday = calendar.getTime();
        return lastCheck.before(yesterday);
    }

    final boolean isNetworkConnected() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }

    private m_2<List<FirmwareUpdate>> checkWithTimeout(final String macAddress) {
        return dao.getRecordByName(macAddress)
                .a(new UpdateCheckFunction(this, macAddress))
                .b(
                        10L,
                        TimeUnit.SECONDS)
                .a(f.b.m0.a_2.b())
                .c(new h_2<Boolean, o_2<List<FirmwareUpdate>>>() {
                    @Override
                    public o_2<List<FirmwareUpdate>> a(Boolean result) {
                        return DfuUpdateManager.this.fetchUpdates(macAddress);
                    }
                });
    }

    public x<Integer> checkForUpdate(final String macAddress) {
        return checkWithTimeout(macAddress)
                .c(new h_2<List<FirmwareUpdate>, b0<? extends Integer>>() {
                    @Override
                    public b0<? extends Integer> a(List<FirmwareUpdate> firmwareUpdates) {
                        return x.b(0);
                    }
                })
                .g(new h_2<Throwable, Integer>() {
                    @Override
                    public Integer a(Throwable throwable) {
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

    public void checkForUpdatesIfDue() {
        long lastCheck = preferences.getLong("dfu_last_update_check", -1);
        if(lastCheck == -1 || isOlderThanYesterday(lastCheck)) {
            enqueueUpdateWorker(null, true);
            preferences.edit().putLong("dfu_last_update_check", new Date().getTime()).apply();
        }
    }

    public void cacheDfuResult(UUID macAddress, int result) {
        preferences.edit().putString(
                "dfu_result_cache",
                macAddress.toString() + ":" + result).apply();
    }

    public m_2<List<FirmwareUpdate>> fetchUpdates(final String deviceName) {
        return dao.getRecordByName(deviceName)
                .c(new h_2<FirmwareRecord, o_2<List<FirmwareUpdate>>>() {
                    @Override
                    public o_2<List<FirmwareUpdate>> a(FirmwareRecord record) {
                        if(
                                record.getProductIteration() != null &&
                                        record.getProductCode() != null
                        ) {
                            m_2<List<FirmwareUpdate>> maybe;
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
                            return maybe.a(new h_2<List<FirmwareUpdate>, o_2<List<FirmwareUpdate>>>() {
                                @Override
                                public o_2<List<FirmwareUpdate>> a(List<FirmwareUpdate> firmwareUpdates) {
                                    if(firmwareUpdates.isEmpty()) {
                                        return m_2.h();
                                    }
                                    else {
                                        return m_2.b(firmwareUpdates);
                                    }
                                }
                            });
                        }
                        else {
                            return m_2.a((Throwable)new IllegalStateException(
                                    "Device does not have a valid product iteration " +
                                            "or firmware version in the database"));
                        }
                    }
                });
    }

    static class UpdateCheckFunction implements h_2<FirmwareRecord, b0<Boolean>> {

        final DfuUpdateManager manager;
        final String macAddress;

        UpdateCheckFunction(DfuUpdateManager manager, String macAddress) {
            this.manager = manager;
            this.macAddress = macAddress;
        }

        @Override
        public b0<Boolean> a(FirmwareRecord databaseFirmwareString) {
            if(!manager.isNetworkConnected()) {
                return x.b(
                        (Throwable)new ConnectException("No network connectivity"));
            }
            manager.enqueueUpdateWorker(macAddress, false);
            return x.a(new UpdateObserver(this));
        }
    }

    static class UpdateObserver implements a0<Boolean> {
        final UpdateCheckFunction function;

        UpdateObserver(UpdateCheckFunction function) {
            this.function = function;
        }

        @Override
        public void a(final y<Boolean> emitter) {
            final LiveData<List<s>> liveData = function.manager.workManager
                    .c("dfu_single_update");
            final androidx.lifecycle.s<List<s>> observer = new androidx.lifecycle.s<List<s>>() {
                @Override
                public void a(List<s> workInfoList) {
                    if (workInfoList == null || workInfoList.isEmpty()) {
                        emitter.a(new RuntimeException("Unable to " +
                                "subscribe to updates from the DFU update" +
                                "worker"));
                        return;
                    }
                    s info = workInfoList.get(0);
                    s.a_2 state = info.b();
                    switch (state) {
                        case SUCCEEDED:
                            emitter.a(true);
                            break;
                        case CANCELLED:
                        case FAILED:
                            emitter.a(new RuntimeException("DFU update worker" +
                                    " result is cancelled or failed"));
                            break;
                    }
                }
            };
            function.manager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    liveData.a(observer);
                }
            });
            emitter.a(d_2.a(
                    new UnsubscribeTask(this, liveData, observer)));
        }

        static class UnsubscribeTask implements a_2 {
            final UpdateObserver owner;
            final LiveData liveData;
            final androidx.lifecycle.s observer;

            UnsubscribeTask(UpdateObserver owner, LiveData liveData, androidx.lifecycle.s observer) {
                this.owner = owner;
                this.liveData = liveData;
                this.observer = observer;
            }

            @Override
            public void run() {
                //unsubscribe able needs to be run on the main thread
                owner.function.manager.runOnMainThread(new RemoveObserverTask(this));
            }

            static class RemoveObserverTask implements Runnable {
                final UnsubscribeTask task;
                RemoveObserverTask(UnsubscribeTask task) {
                    this.task = task;
                }
                @Override
                public void run() {
                    task.liveData.b(task.observer);
                }
            }
        }
    }
}
