package app.activity.sos;

import com.polidea.rxandroidble2.exceptions.BleGattCannotStartException;
import com.polidea.rxandroidble2.exceptions.BleGattCharacteristicException;
import com.polidea.rxandroidble2.helpers.ValueInterpreter;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

import app.account.ActivityRepository;
import tended.tended.bluetooth.BluetoothDeviceManager;
import tended.tended.pojos.activities.Activity;

/**
 * Reconciles the phone's current activity with the activity ID stored on the Bluetooth device.
 */
public class ActivitySyncPresenter {
    /**
     * Reset to zero after a successful read and after giving up, so every sync starts with the
     * full three retries.
     */
    private int retryCount = 0;
    private SosController activityStore;
    private ActivityRepository preferences;
    private BluetoothDeviceManager bluetoothConnection;

    ActivitySyncPresenter(SosController activityStore,
                          ActivityRepository preferences,
                          BluetoothDeviceManager bluetoothConnection) {
        this.activityStore = activityStore;
        this.preferences = preferences;
        this.bluetoothConnection = bluetoothConnection;
    }

    /**
     * Handle the activity ID reported by the device while the phone
     * holds a pending activity
     *
     * @param onDeviceActivityId the activity ID currently stored in device
     */
    private Completable onActivityReceived(Integer onDeviceActivityId) {
        // Callers only reach this when the phone has a current, pending activity, so the activity
        // is non-null here.
        Activity activity = activityStore.getActivity();

        if (onDeviceActivityId == activity.getId()) {
            // Device already holds the current activity; nothing to do
            return Completable.complete();
        }

        /*
         * The device holds a different activity: set the current
         * activity again and mark it active
         */

        activityStore.setActivity(activity, true);
        activityStore.setActive(true);

        return Completable.complete();
    }

    /**
     * Handle the device's activity when its data references no activity
     *
     * @param onDeviceActivityId ID of activity currently on device
     * @param isSosActivity true if the phone has a current, pending activity
     */
    private Completable handleActivityStatus(Integer onDeviceActivityId, boolean isSosActivity) {
        if (isSosActivity) {
            Activity activity = activityStore.getActivity();

            if (activity.getId() == onDeviceActivityId) {
                // Device holds the current activity; clear the pending state
                preferences.setDeviceSyncRequired(false);
            } else {
                // Unlike onActivityReceived, this passes false when setting the activity again.
                activityStore.setActivity(activity, false);
                activityStore.setActive(true);
            }
        }

        return Completable.complete();
    }

    private Completable reconcileActivity(Integer onDeviceActivityId) {
        boolean isActive = activityStore.canResume();
        Activity activity = activityStore.getActivity();

        // With no local activity, state is cleared only if the device reports one; otherwise
        // nothing changes.
        if (activity == null) {
            if (onDeviceActivityId != null) {
                /* No local activity, but the device has one. Clean up */
                activityStore.disconnectBluetooth();
            }

            return Completable.complete();
        }

        // The local activity is sent again when the device has none, when it has a different ID,
        // or when preferences require a sync. The flag from canResume is kept.
        if (onDeviceActivityId == null || !onDeviceActivityId.equals(activity.getId())
                || preferences.isDeviceSyncRequired()) {

            activityStore.setActivity(activity, isActive);
        }

        /* Reset the mode flags of a resumable activity */
        if (isActive) {
            activityStore.setRunning(false, false);
        }

        return Completable.complete();
    }

    private Completable loadActivityById(Integer onDeviceActivityId) {
        return preferences.observeActivity(onDeviceActivityId)
                .toMaybe()
                .onErrorResumeNext(new Function<Throwable, MaybeSource<Activity>>() {
                    @Override
                    public MaybeSource<Activity> apply(Throwable throwable) {
                        /*
                         * Activity ID 0 with a local activity present: continue with
                         * an empty activity carrying ID 0
                         */

                        if (onDeviceActivityId == 0 && activityStore.getActivity() != null) {
                            Activity emptyActivity = new Activity();
                            emptyActivity.setId(onDeviceActivityId);

                            return Maybe.just(emptyActivity);
                        }

                        // Any other load failure deactivates the current activity.
                        activityStore.setActive(false);

                        return Maybe.empty();
                    }
                }).flatMapCompletable(new Function<Activity, Completable>() {
                    @Override
                    public Completable apply(final Activity completedActivity) {
                        // Completed ID 0: the activity is only deactivated when the local ID is
                        // non-negative and not yet updated; otherwise the SOS is finished.
                        if (completedActivity.getId() == 0) {
                            if (activityStore.getActivity().getId() >= 0
                                    && !preferences.isActivityIdUpdated()) {
                                activityStore.setActive(false);
                            } else {
                                activityStore.finishSos();
                            }
                        } else if (activityStore.getActivity() != null
                                && activityStore.getActivity().getId() != completedActivity.getId()) {
                            /*
                             * The loaded activity doesn't match the current activity:
                             * switch to it, then finish when that has completed
                             */

                            return activityStore.beginActivity(completedActivity)
                                    .doOnComplete(new Action() {
                                        @Override
                                        public void run() {
                                            activityStore.finishSos();
                                        }
                                    });
                        } else {
                            /* Replace the current activity */
                            activityStore.startActivity(completedActivity, false);
                            activityStore.finishSos();
                        }

                        return Completable.complete();
                    }
                });
    }

    public Completable startSyncing() {
        return bluetoothConnection.readInt()
                /* Retry activity ID reads on the two handled BLE errors, up to three times */
                .retryWhen(new Function<Flowable<Throwable>, Publisher<?>>() {
                    @Override
                    public Publisher<?> apply(Flowable<Throwable> errors) {
                        /* Wait 200 ms before each retry */
                        return errors.flatMap(new Function<Throwable, Publisher<?>>() {
                            @Override
                            public Publisher<?> apply(Throwable throwable) {
                                /* Otherwise emit the original error downstream */
                                if ((throwable instanceof BleGattCannotStartException || throwable instanceof BleGattCharacteristicException)
                                        && retryCount < 3) {

                                    retryCount += 1;

                                    return Flowable.just(throwable)
                                            .delay(200, TimeUnit.MILLISECONDS);
                                } else {
                                    retryCount = 0;

                                    return Flowable.error(throwable);
                                }
                            }
                        });
                    }
                })
                .flatMapCompletable(new Function<Integer, CompletableSource>() {
                    @Override
                    public CompletableSource apply(Integer activityId) {
                        // After this, a null ID means "no activity", so reconcileActivity's null
                        // branch covers both cases.
                        if (activityId != null && activityId == 0) {
                            /* Treat ID 0 as no activity on the device */
                            activityId = null;
                        }

                        retryCount = 0;

                        return reconcileActivity(activityId);
                    }
                });
    }

    public Completable onDataReceived(byte[] pairingUrl, boolean hasSosActivity) {
        /* Read the activity ID from the start of the received data */
        final Integer activityId = ValueInterpreter.getIntValue(pairingUrl, 18, 0);

        /* Compare with the activity ID stored on the device */
        return bluetoothConnection.readInt()
                .flatMapCompletable(new Function<Integer, Completable>() {
                    @Override
                    public Completable apply(Integer onDeviceActivityId) {
                        boolean isMatchingActivity = activityStore.getActivity() != null
                                && preferences.isDeviceSyncRequired();

                        // A positive ID in the received data with a pending local activity
                        // compares against the device. Without a pending local activity, the
                        // device's activity is loaded instead.
                        if (activityId > 0) {
                            if (isMatchingActivity) {
                                return onActivityReceived(onDeviceActivityId);
                            } else {
                                return loadActivityById(onDeviceActivityId);
                            }
                        } else if (!hasSosActivity) {
                            return handleActivityStatus(onDeviceActivityId, isMatchingActivity);
                        } else if (isMatchingActivity) {
                            // Passing 0 compares the local activity ID against 0 rather than
                            // against the device's value.
                            return onActivityReceived(Integer.valueOf(0));
                        } else {
                            return Completable.complete();
                        }
                    }
                });
    }
}
