/*
 * Coordinates an activity session and SOS mode across the repository, the Bluetooth device, live
 * audio and the UI. State leaves in three ways: ActivityState and stop reasons through LiveData,
 * the current activity as a Flowable of Notifications, and weekly graph values as another
 * Flowable; the two Flowables exist only once a caller subscribes. Changes come back through the
 * local "activity_updated" broadcast: stopWithReason sends it with a stop reason, which ends in
 * onStopped, and any send without that extra makes the controller reload the activity. Starting
 * SOS emits emergency mode 1, then 2 once emergency mode is started, and stopping emits 0. Failed
 * device writes are handled per call: some flag that a device sync is required, setActivity stops
 * with reason 2, and setRunning shows a toast.
 */
package app.activity.sos;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.account.ActivityRepository;
import app.account.LiveAudioPreferences;
import app.auth.ActivityState;
import app.auth.ActivityStatus;
import app.location.SingleLocationProvider;

import io.reactivex.SingleSource;
import io.reactivex.Single;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Maybe;
import io.reactivex.Notification;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableMaybeObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;

import tended.tended.R;
import tended.tended.activities.EmergencyModeActiveActivity;
import tended.tended.bluetooth.BluetoothDeviceManager;
import tended.tended.bluetooth.WriteCallback;
import tended.tended.pojos.activities.Activity;
import tended.tended.pojos.activities.BaseActivity;

public class SosController {

    private ActivityRepository repo;
    private BluetoothDeviceManager bluetooth;
    private LiveAudioCallManager bluetoothCallbacks;
    private Context context;
    /**
     * Last posted ActivityState, written with postValue so background threads can set it;
     * getStatus reads (0, 0) while nothing has been posted.
     */
    private MutableLiveData<ActivityState> statusLiveData = new MutableLiveData<>();
    private SingleLocationProvider locationProvider;
    /**
     * Activity the session refers to; set by startActivity, beginActivity and each successful
     * loadActivity, and cleared only in onStopped.
     */
    private Activity currentActivity = null;
    /**
     * Distance pending since the last flush, supplied through setDistance; flushDistance adds it
     * to elapsed and resets it to 0.
     */
    private long distance = 0L;
    /**
     * Running total restored from repo.getActivityTime when the loaded state has type 1 or 2, and
     * reset to 0 by onStopped.
     */
    private long elapsed = 0;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Emitter of the latest createValueStream subscriber; null until someone subscribes, and each
     * new subscription replaces it.
     */
    private FlowableEmitter<List<Float>> valueStream;
    /**
     * Emitter of the latest createActivityStream subscriber; null until someone subscribes, and
     * each new subscription replaces it.
     */
    private FlowableEmitter<Notification<Activity>> activityStream;
    private LiveAudioPreferences connectionMonitor;
    /**
     * Receives each value from repo.observeEmergencyMode, plus -1 from reset.
     */
    private MutableLiveData<Integer> stopReasonLiveData = new MutableLiveData<>();

    public SosController(ActivityRepository repo,
                         BluetoothDeviceManager bluetooth,
                         LiveAudioCallManager bluetoothCallbacks,
                         Context context,
                         SingleLocationProvider locationProvider,
                         LiveAudioPreferences connectionMonitor) {
        this.repo = repo;
        this.bluetooth = bluetooth;
        this.bluetoothCallbacks = bluetoothCallbacks;
        this.context = context;
        this.locationProvider = locationProvider;
        this.connectionMonitor = connectionMonitor;
        // Loads the stored activity on an io thread at construction, so status, elapsed time and
        // the activity stream start from persisted state; the loaded value itself is dropped.
        disposables.add(loadActivity()
        .subscribeOn(Schedulers.io())
        .subscribe());
        // Forwards each emergency-mode value from the repository to stopReasonLiveData; completion
        // and errors are ignored.
        DisposableSubscriber<Integer> observer = new DisposableSubscriber<Integer>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(Integer integer) {
                stopReasonLiveData.postValue(integer);
            }

            @Override
            public void onError(Throwable throwable) {
            }
        };
        repo.observeEmergencyMode().subscribeOn(Schedulers.io()).subscribe(observer);
        disposables.add(observer);
        // A stop reason extra means the activity ended and goes to onStopped; any other
        // "activity_updated" broadcast reloads the activity from the repository.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.hasExtra("activity_stop_reason")) {
                    onStopped(intent.getIntExtra("activity_stop_reason", 0));
                } else {
                    disposables.add(loadActivity()
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Consumer<Activity>() {
                                @Override
                                public void accept(Activity activity) throws Exception {
                                    // loadActivity has already posted the state; passing nulls
                                    // only pushes currentActivity to the activity stream again.
                                    updateStatus(null, null);
                                }
                            }));
                }

            }
        }, new IntentFilter("activity_updated"));
        // The broadcast sent when emergency mode comes on (or MasterActivity opens during one)
        // brings up the emergency screen.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.startActivity(new Intent(context, EmergencyModeActiveActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        }, new IntentFilter("emergency_broadcast"));

        emitGraphData();
    }

    /**
     * Turns the pending distance into the week's graph values, saves them and emits them when a
     * value stream exists. It reads distance, so callers reset distance only afterwards.
     */
    private void publishDistance() {
        final ArrayList<Float> graph = repo.computeWeeklyGraph(distance);
        repo.saveGraphData(graph);
        if(valueStream != null) {
            valueStream.onNext(graph);
        }
    }

    /**
     * Example: elapsed 300 and distance 120 give elapsed 420, which is saved to the repository;
     * the graph is computed from 120 before distance returns to 0.
     */
    private void flushDistance() {
        elapsed += distance;
        repo.setActivityTime(elapsed);
        publishDistance();
        distance = 0;
    }

    /**
     * Runs after a location fix. It reloads the activity and, only if a warning is still pending,
     * starts emergency mode with the coordinates, starts live audio and emits mode 2. An empty
     * load or an error does nothing.
     */
    private void sendLocation(final double latitude, final double longitude) {
        DisposableMaybeObserver<Activity> observer = new DisposableMaybeObserver<Activity>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onSuccess(Activity activity) {
                if(repo.isEmergencyWarning()) {
                    repo.activateEmergencyMode(activity, latitude, longitude);
                    startBluetooth();
                    repo.emitEmergencyMode(2);
                }
            }
        };
        loadActivity().subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(observer);
        disposables.add(observer);
    }

    /**
     * Always pushes currentActivity to the activity stream, or an error Notification when there is
     * none. That Notification arrives as an ordinary item and does not end the stream. State is
     * posted and saved only when both arguments are non-null.
     */
    private void updateStatus(Integer activityStatus, Integer stopReason) {
        if (activityStream != null) activityStream
                .onNext(currentActivity != null ? Notification.createOnNext(currentActivity) : Notification.<Activity>createOnError(new NullPointerException()));
        if(activityStatus == null || stopReason == null) return;
        ActivityState state = new ActivityState(activityStatus, stopReason);
        statusLiveData.postValue(state);
        repo.saveActivityState(state);
    }

    /**
     * Posts to the main looper so it can be called from io-scheduler work and from Bluetooth write
     * callbacks.
     */
    private void showToast(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * For types 1 and 2 the elapsed total is restored from the repository before the state is
     * posted, with a stored -1 read as 0.
     */
    private void onStatusChanged(ActivityState status) {
        int type = status.getType();
        if(type == 1 || type == 2) {
            long time = repo.getActivityTime();
            elapsed = time != -1 ? time : 0;
        }
        updateStatus(type, status.getStopReason());
    }

    /**
     * With activate true, pending distance is folded into elapsed and type 2 is posted. With
     * false, type 1 is posted and any current activity is stamped with the date and saved on an io
     * thread. The stop reason is 0 after a confirmed device write (isResume) and 1 otherwise:
     * setRunning(true, false) posts (2, 1), which canResume accepts.
     */
    private void changeState(boolean activate, boolean isResume) {
        Integer activityStatus;
        Integer stopReason = isResume ? 0 : 1;
        if(activate) {
            flushDistance();
            activityStatus = 2;
        } else {
            activityStatus = 1;
            if(currentActivity != null) {
                currentActivity.setDate(new Date());
                disposables.add(repo.saveActivityDetails(currentActivity)
                        .subscribeOn(Schedulers.io()).subscribe());
            }
        }
        updateStatus(activityStatus, stopReason);
    }

    /**
     * Order matters. currentActivity is cleared before updateStatus, so the activity stream gets
     * an error Notification, and the graph is published from the last distance before both
     * counters are zeroed.
     */
    private void onStopped(int stopReason) {
        currentActivity = null;
        updateStatus(0, stopReason);
        publishDistance();
        elapsed = 0;
        distance = 0;
    }

    @SuppressLint("MissingPermission")
    private void startBluetooth() {
        if(connectionMonitor.isLiveAudioEnabled()) bluetoothCallbacks.start();
    }

    /**
     * Starts emergency mode without coordinates; startSos uses this when location permission is
     * missing or no fix arrives. Unlike sendLocation it does not re-check the warning flag.
     * Nothing happens when no activity is stored.
     */
    void finishSos() {
        DisposableMaybeObserver<Activity> observer = new DisposableMaybeObserver<Activity>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onSuccess(Activity activity) {
                repo.startEmergencyMode(activity);
                startBluetooth();
                repo.emitEmergencyMode(2);
            }
        };
        loadActivity().subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(observer);
        disposables.add(observer);
    }

    private void stopBluetooth() {
        bluetoothCallbacks.unregister();
    }

    /**
     * Returns 0 on success, 1 when the device is not ready and 2 when the activity has no items;
     * state changes only on 0. The activity becomes current with status (1, 0) before the
     * repository write. With writeDevice its settings also go to the device, and a failed write
     * stops the activity with reason 2.
     */
    public int startActivity(Activity activity, boolean writeDevice) {
        if(!bluetooth.isReady()) return 1;
        //Don't allow starting without activity items
        if(activity.getItems().isEmpty()) return 2;
        activity.setDate(new Date());
        currentActivity = activity;
        updateStatus(1, 0);
        disposables.add(repo.activateActivity(activity)
                .subscribeOn(Schedulers.io()).subscribe());
        if(writeDevice) setActivity(currentActivity, true);
        return 0;

    }

    /**
     * Acts only when localId is the current activity, and otherwise completes at once. The device
     * write happens at call time, while the repository update and the broadcast run only when the
     * returned Completable is subscribed. A failed write or an unready device marks the device as
     * needing sync.
     */
    public Completable updateActivityId(int localId, final int remoteId) {
        if(!isCurrentActivity(localId)) return Completable.complete();
        if(bluetooth.isReady()) {
            bluetooth.writeInt(remoteId, new WriteCallback() {
                @Override
                public void onFailure() {
                    repo.setDeviceSyncRequired(true);
                }
            });
        } else repo.setDeviceSyncRequired(true);
        // activateActivity receives a new Activity whose only field set is its id, equal to
        // remoteId.
        final Activity parent = new Activity(); parent.setId(remoteId);
        return repo.activateActivity(parent).doOnComplete(new Action() {
            @Override
            public void run() {
                // No stop reason extra, so the controller's own receiver reloads the activity.
                Intent intent = new Intent("activity_updated");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                repo.setActivityIdUpdated(true);
            }
        });
    }

    /**
     * The activity becomes current at once, but the save runs only when the returned Completable
     * is subscribed.
     */
    Completable beginActivity(Activity activity) {
        this.currentActivity = activity;
        return repo.saveActiveActivity(activity, false);

    }

    /**
     * Writes the resolved activation flag and activity id to the device only when the result's
     * first value is true and the device is ready. A deactivated result also stops the activity
     * with reason 0. The returned chain completes after this step.
     */
    public Completable finishActivity(boolean activityOperation, Activity activity) {
        return repo.resolveEmergencyState(activityOperation, activity).flatMapCompletable(new Function<Pair<Boolean, ActivityStatus>, CompletableSource>() {
            @Override
            public CompletableSource apply(Pair<Boolean, ActivityStatus> result) {
                if(result.first && bluetooth.isReady()) {
                    ActivityStatus status = result.second;
                    bluetooth.writeFlag(status.getActivated(), status.getActivityId(), null);
                    if(!status.getActivated()) {
                        stopWithReason(0);
                    }
                }
                return Completable.complete();
            }
        });
    }

    public void toggleSos() {
        // Resumes only when the device is ready and canResume holds. In every other case,
        // including a ready device that cannot resume, it starts a brief scan.
        if(bluetooth.isReady() && canResume()) resumeSos(); else bluetooth.scanBriefly();
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public void stopSos(boolean disconnect) {
        // Does nothing unless SOS mode is active or a warning is pending.
        if(!isSosMode() && !repo.isEmergencyWarning()) return;
        showToast(context.getString(R.string.sos_mode_disabled));

        // toSingle turns an empty load into NoSuchElementException, so the cancel step sees only a
        // real activity. With no stored activity the repository's emergency check runs, and other
        // errors are swallowed; both continue with a new empty Activity. doFinally then stops with
        // reason 0, stops live audio and emits mode 0 in every case.
        disposables.add(loadActivity().subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .toSingle()
                .doOnSuccess(new Consumer<Activity>() {
                    @Override
                    public void accept(Activity activity) throws Exception {
                        if (repo.isEmergencyWarning() || repo.isEmergencyActive()) {
                            repo.cancelEmergencyMode(activity);
                        }
                    }
                })
                .onErrorResumeNext(new Function<Throwable, SingleSource<? extends Activity>>() {
                    @Override
                    public SingleSource<? extends Activity> apply(Throwable throwable) throws Exception {
                        if(throwable instanceof NoSuchElementException) {
                            return repo.startEmergencyCheck().toSingleDefault(new Activity());
                        } else {
                            return Single.just(new Activity());
                        }
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        stopWithReason(0);
                        stopBluetooth();
                        repo.emitEmergencyMode(0);
                    }
                }).subscribe()
        );


        // Runs right away on the calling thread, not after the chain above.
        if(disconnect) setActive(false);

    }

    public void setRunning(final boolean activate, boolean writeDevice) {
        // A device write is requested but the device is not ready: a toast is shown and the state
        // does not change.
        if(writeDevice && !bluetooth.isReady()) {
            showToast(context.getString(R.string.error_resuming_activity));
            return;
        }
        if(writeDevice) {
            // The state changes only after the device confirms the write, and then with stop
            // reason 0.
            bluetooth.writeSettings(new WriteCallback() {
                @Override
                public void onFailure() {
                    showToast(context.getString(R.string.error_pausing_activity));
                }

                @Override
                public void onSuccess() {
                    changeState(activate, true);
                }
            });
        } else {
            changeState(activate, false);
        }
    }

    public boolean isCurrentActivity(int activityId) {
        // Compares ids only; returns false while no activity is current.
        return currentActivity != null && currentActivity.getId() == activityId;
    }

    /**
     * Returns true for the current activity. The reload broadcast is then sent, and its settings
     * are written to the device; a sync is flagged instead when the device is unready or the write
     * fails.
     */
    public boolean updateIfCurrent(BaseActivity activity) {
        if(isCurrentActivity(activity.getId())) {
            Intent intent = new Intent("activity_updated");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            if(!bluetooth.isReady()) {
                repo.setDeviceSyncRequired(true);
            } else {
                bluetooth.writeActivitySettings(activity, new WriteCallback() {
                    @Override
                    public void onFailure() {
                        repo.setDeviceSyncRequired(true);
                    }
                });
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * A found activity becomes current and its state is posted. With the device ready this is the
     * stored state, or (1, 0) when the stored type is -1; with the device not ready it is (2, 1),
     * which canResume accepts. An empty result posts (0, 1) and leaves currentActivity unchanged.
     * None of this runs until the Maybe is subscribed.
     */
    public Maybe<Activity> loadActivity() {
        return repo.getCurrentActivity()
                .doOnSuccess(new Consumer<Activity>() {
                    @Override
                    public void accept(Activity activity) throws Exception {
                        currentActivity = activity;
                        boolean ready = bluetooth.isReady();
                        ActivityState state = repo.getActivityState();
                        onStatusChanged(ready ? state.getType() != -1 ? state :
                                new ActivityState(1, 0) :
                                new ActivityState(2, 1));
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        updateStatus(0, 1);
                    }
                });
    }

    /**
     * Clears the stored state and writes the device config now; onStopped runs later, when the
     * controller's receiver gets this broadcast.
     */
    public void stopWithReason(int reason) {
        repo.clearActivityState();
        disconnectBluetooth();
        Intent intent = new Intent("activity_updated");
        intent.putExtra("activity_stop_reason", reason);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    /**
     * A successful write clears the device sync flag; a failed one shows a toast and stops the
     * activity with reason 2.
     */
    void setActivity(Activity activity, boolean apply) {
        bluetooth.writeActivitySettings(activity, new WriteCallback() {
            @Override
            public void onFailure() {
                showToast(context.getString(R.string.error_writing_activity));
                stopWithReason(2);
            }

            @Override
            public void onSuccess() {
                repo.setDeviceSyncRequired(false);
            }
        });
    }

    /**
     * Writes only the flag; deactivating also writes the device config through
     * disconnectBluetooth.
     */
    void setActive(boolean activate) {
        bluetooth.writeFlagOnly(activate, new WriteCallback() {});
        if(!activate) disconnectBluetooth();
    }

    /**
     * Each subscriber replaces activityStream, so only the latest one gets updates, and it
     * receives the current activity at once. BUFFER keeps every item for a slow subscriber.
     */
    public Flowable<Notification<Activity>> createActivityStream() {
        return Flowable.create(new FlowableOnSubscribe<Notification<Activity>>() {
            @Override
            public void subscribe(FlowableEmitter<Notification<Activity>> emitter) throws Exception {
                activityStream = emitter;
                updateStatus(null, null);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Same pattern for graph values: the new subscriber first receives the graph stored in the
     * repository.
     */
    public Flowable<List<Float>> createValueStream() {
        return Flowable.create(new FlowableOnSubscribe<List<Float>>() {
            @Override
            public void subscribe(FlowableEmitter<List<Float>> emitter) throws Exception {
                valueStream = emitter;
                emitGraphData();
            }
        }, BackpressureStrategy.BUFFER);
    }

    public MutableLiveData<ActivityState> getStatusLiveData() {
        return statusLiveData;
    }

    public long getDistance() {
        return distance;
    }

    public ActivityState getStatus() {
        ActivityState state = statusLiveData.getValue();
        if(state == null) state = new ActivityState(0, 0);
        return state;
    }

    Activity getActivity() {
        return currentActivity;
    }

    public MutableLiveData<Integer> getStopReasonLiveData() {
        return stopReasonLiveData;
    }

    public long getElapsed() {
        return elapsed;
    }

    public Flowable<List<Activity>> getActivities() {
        return repo.observeActivityHistory();
    }

    /**
     * Besides stopping with reason 0, it stores and emits the zero week from GraphStyler and posts
     * -1 and (0, 0) directly. The stop broadcast reaches onStopped afterwards.
     */
    public void reset() {
        stopWithReason(0);
        //Clear graph
        ArrayList<Float> data = GraphStyler.zeroWeekData();
        repo.saveGraphData(data);
        if(valueStream != null) valueStream.onNext(data);
        stopReasonLiveData.postValue(-1);
        statusLiveData.postValue(new ActivityState(0, 0));
    }

    /**
     * From type 1 with an activity, moves to (2, 1) without a device write, which makes canResume
     * true.
     */
    public void retry() {
        if(isActive()) setRunning(true, false);
    }

    public boolean isActive() {
        return currentActivity != null && getStatus().getType() == 1;
    }

    public boolean isSosMode() {
        return repo.isEmergencyActive();
    }

    public boolean isEmergencyModeOn() {
        return repo.isEmergencyModeOn();
    }

    /**
     * True only for type 2 with stop reason 1, for example the (2, 1) that loadActivity posts
     * while the device is not ready.
     */
    public boolean canResume() {
        final ActivityState state = getStatus();
        return state.getType() == 2 &&
                state.getStopReason() == 1;
    }

    public void emitGraphData() {
        if(valueStream != null) valueStream.onNext(repo.loadGraphData());
    }

    /**
     * When resumable, moves to type 1 without a device write; the notified-disconnect flag is
     * cleared either way.
     */
    public void resumeSos() {
        if(canResume()) setRunning(false, false);
        repo.setUserNotifiedDisconnect(false);
    }

    public void activateSos() {
        repo.setUserNotifiedDisconnect(true);
    }

    /**
     * Returns the flag that activateSos sets and resumeSos clears.
     */
    public boolean isConnected() {
        return repo.isUserNotifiedDisconnect();
    }

    /**
     * Ignored while emergency mode or a warning is already on. Mode 1 is emitted at once.
     * finishSos then emits mode 2 when fine location is not granted or no fix arrives; otherwise
     * sendLocation emits it, with the coordinates.
     */
    public void startSos() {
        if(repo.isEmergencyActive() || repo.isEmergencyWarning()) return;
        showToast(context.getString(R.string.sos_mode_enabled));

        repo.emitEmergencyMode(1);
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            finishSos();
            return;
        }
        locationProvider.setListener(new SingleLocationProvider.Listener() {
            @Override
            public void onLocationUnavailable() {
                finishSos();
            }

            @Override
            public void onLocationFound(Location location) {
                sendLocation(location.getLatitude(), location.getLongitude());
            }
        });
        locationProvider.requestLocation();
    }

    /**
     * Writes the device config with a callback that ignores the outcome.
     */
    void disconnectBluetooth() { bluetooth.writeConfig(new WriteCallback() {}); }
}
