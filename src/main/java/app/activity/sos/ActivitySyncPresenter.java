package app.activity.sos;

import java.util.concurrent.TimeUnit;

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
    private f.b.b_2 onActivityReceived(Integer onDeviceActivityId) {
        // Callers only reach this when the phone has a current, pending activity, so the activity
        // is non-null here.
        Activity activity = activityStore.getActivity();

        if (onDeviceActivityId == activity.getId()) {
            // Device already holds the current activity; nothing to do
            return f.b.b_2.f();
        }

        /*
         * The device holds a different activity: set the current
         * activity again and mark it active
         */

        activityStore.setActivity(activity, true);
        activityStore.setActive(true);

        return f.b.b_2.f();
    }

    /**
     * Handle the device's activity when its data references no activity
     *
     * @param onDeviceActivityId ID of activity currently on device
     * @param isSosActivity true if the phone has a current, pending activity
     */
    private f.b.b_2 handleActivityStatus(Integer onDeviceActivityId, boolean isSosActivity) {
        if (isSosActivity) {
            Activity activity = activityStore.getActivity();

            if (activity.getId() == onDeviceActivityId) {
                // Device holds the current activity; clear the pending state
                activityStore.setPending(false);
            } else {
                // Unlike onActivityReceived, this passes false when setting the activity again.
                activityStore.setActivity(activity, false);
                activityStore.setActive(true);
            }
        }

        return f.b.b_2.f();
    }

    private f.b.b_2 reconcileActivity(Integer onDeviceActivityId) {
        boolean isActive = activityStore.canResume();
        Activity activity = activityStore.getActivity();

        // With no local activity, state is cleared only if the device reports one; otherwise
        // nothing changes.
        if (activity == null) {
            if (onDeviceActivityId != null) {
                /* No local activity, but the device has one. Clean up */
                activityStore.clearState();
            }

            return f.b.b_2.f();
        }

        // The local activity is sent again when the device has none, when it has a different ID,
        // or when preferences require a sync. The flag from canResume is kept.
        if (onDeviceActivityId == null || !onDeviceActivityId.equals(activity.getId())
                || preferences.isDeviceSyncRequired()) {

            activityStore.setActivity(activity, isActive);
        }

        /* Reset the mode flags of a resumable activity */
        if (isActive) {
            activityStore.setModeFlags(false, false);
        }

        return f.b.b_2.f();
    }

    private f.b.b_2 loadActivityById(Integer onDeviceActivityId) {
        return preferences.observeActivity(onDeviceActivityId)
                .h()
                .f(new f.b.g0.h_2<Throwable, f.b.o_2<Activity>>() {
                    @Override
                    public f.b.o_2<Activity> a(Throwable throwable) {
                        /*
                         * Activity ID 0 with a local activity present: continue with
                         * an empty activity carrying ID 0
                         */

                        if (onDeviceActivityId == 0 && activityStore.getActivity() != null) {
                            Activity emptyActivity = new Activity();
                            emptyActivity.setId(onDeviceActivityId);

                            return f.b.m_2.b(emptyActivity);
                        }

                        // Any other load failure deactivates the current activity.
                        activityStore.setActive(false);

                        return f.b.m_2.h();
                    }
                }).b(new f.b.g0.h_2<Activity, f.b.b_2>() {
                    @Override
                    public f.b.b_2 a(final Activity completedActivity) {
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

                            return activityStore.switchActivity(completedActivity)
                                    .a(new f.b.g0.a_2() {
                                        @Override
                                        public void run() {
                                            activityStore.finishSos();
                                        }
                                    });
                        } else {
                            /* Replace the current activity */
                            activityStore.applyActivity(completedActivity, false);
                            activityStore.finishSos();
                        }

                        return f.b.b_2.f();
                    }
                });
    }

    public f.b.b_2 startSyncing() {
        return bluetoothConnection.readInt()
                /* Retry activity ID reads on the two handled BLE errors, up to three times */
                .g(new f.b.g0.h_2<f.b.i_2<Throwable>, k.b.b_2<?>>() {
                    @Override
                    public k.b.b_2<?> a(f.b.i_2<Throwable> errors) {
                        /* Wait 200 ms before each retry */
                        return errors.a(new f.b.g0.h_2<Throwable, k.b.b_2<?>>() {
                            @Override
                            public k.b.b_2<?> a(Throwable throwable) {
                                /* Otherwise emit the original error downstream */
                                if ((throwable instanceof d.g.a.k0.f_2 || throwable instanceof d.g.a.k0.j_2)
                                        && retryCount < 3) {

                                    retryCount += 1;

                                    return f.b.i_2.a(throwable)
                                            .a(200, TimeUnit.MILLISECONDS);
                                } else {
                                    retryCount = 0;

                                    return f.b.i_2.b(throwable);
                                }
                            }
                        });
                    }
                })
                .b(new f.b.g0.h_2<Integer, f.b.f_2>() {
                    @Override
                    public f.b.f_2 a(Integer activityId) {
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

    public f.b.b_2 onDataReceived(byte[] pairingUrl, boolean hasSosActivity) {
        /* Read the activity ID from the start of the received data */
        final Integer activityId = d.g.a.l0.a_2.a(pairingUrl, 18, 0);

        /* Compare with the activity ID stored on the device */
        return bluetoothConnection.readInt()
                .b(new f.b.g0.h_2<Integer, f.b.b_2>() {
                    @Override
                    public f.b.b_2 a(Integer onDeviceActivityId) {
                        boolean isMatchingActivity = activityStore.getActivity() != null
                                && activityStore.isPending();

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
                            return f.b.b_2.f();
                        }
                    }
                });
    }
}
