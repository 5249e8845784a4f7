package app.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.room.EmptyResultSetException;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.activity.sos.DateUtils;
import app.activity.sos.WorkScheduler;
import app.auth.ActivationLocation;
import app.auth.ActivityContact;
import app.auth.ActivityState;
import app.auth.ActivityStatus;
import app.auth.EmergencyContact;
import app.logging.CrashReporter;
import app.sync.SyncScheduler;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import tended.tended.database.TendedDatabase;
import tended.tended.database.dao.ActivityContactDao;
import tended.tended.database.dao.ActivityDao;
import tended.tended.pojos.activities.Activity;
import tended.tended.pojos.activities.ActivityData;
import tended.tended.sync.workers.CreateActivityWorker;
import tended.tended.sync.workers.DeleteActivityWorker;
import tended.tended.sync.workers.EmergencyCheckWorker;
import tended.tended.sync.workers.UpdateActivityWorker;
import tended.tended.sync.workers.UpdateEmergencyModeWorker;

/**
 * Stored emergency mode values: 1 is a warning, 2 is activated, and -1 means it was never set. 0
 * is emitted and stored when it is turned off.
 */
public class ActivityRepository {

    private ActivityDao activityDao;
    private ActivityContactDao activityContactDao;
    private SharedPreferences preferences;
    private WorkManager workManager;
    private Gson jsonSerializer;
    private Context context;
    /**
     * Holds the emitter of the latest observeEmergencyMode subscription. While it is null,
     * emitEmergencyMode only persists the state.
     */
    private FlowableEmitter<Integer> emergencyModeEmitter;
    private SyncScheduler workScheduler;
    /**
     * Emergency and edit work goes through this queue so syncPendingActivity can look it up by tag
     * and move it to a new activity ID.
     */
    private WorkScheduler workQueue;

    /**
     * This repository is used to perform operations on the Activity and ActivityContact database
     * tables and on the activity, activity graph and emergency mode preferences. Changes are sent
     * to the backend through work manager.
     */
    ActivityRepository(TendedDatabase database, SharedPreferences preferences, WorkManager workManager, Gson jsonSerializer,
                       Context context, SyncScheduler workScheduler, WorkScheduler workQueue) {
        this.activityDao = database.activityDao();
        this.activityContactDao = database.activityContactDao();
        this.preferences = preferences;
        this.workManager = workManager;
        this.jsonSerializer = jsonSerializer;
        this.context = context;
        this.workScheduler = workScheduler;
        this.workQueue = workQueue;
    }

    /**
     * Pairs whether the emergency mode changed with its new status. This is a helper method for
     * {@link #resolveEmergencyState(boolean, Activity)}.
     *
     * @param changed Whether the emergency mode changed; the status is only built if it did
     * @param activated Whether the emergency mode got activated or deactivated
     * @param activityId The ID that emergency mode got turned on for, so that calling components
     *                    know which activity is the culprit
     */
    private Pair<Boolean, ActivityStatus> buildEmergencyState(boolean changed, Boolean activated, Integer activityId) {
        // An unchanged state gives a null status, so callers must check the first value before
        // reading the second.
        ActivityStatus status = changed
                ? new ActivityStatus(activated, activityId)
                : null;
        return new Pair<>(changed, status);
    }

    /**
     * Inserts one join row per contact ID. Callers replacing contacts must delete the old rows
     * first, as updateActivity does.
     */
    private void saveActivityContacts(Activity activity, long activityId) {
        for (Integer contactId : activity.getContacts()) {
            activityContactDao.insert(new ActivityContact(activityId, contactId));
        }
    }

    /**
     * The 'emergency_json' key is the same one syncPendingActivity reads back to enqueue this
     * update again under a new activity ID.
     */
    private void enqueueEmergencyUpdate(Activity activity, ActivationLocation activationLocation) {
        Data.Builder dataBuilder = new Data.Builder();
        dataBuilder.putString("emergency_json", jsonSerializer.toJson(activationLocation));
        dataBuilder.putInt("activity_id", activity.getId());
        Data data = dataBuilder.build();
        WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> request = new OneTimeWorkRequest.Builder(UpdateEmergencyModeWorker.class).setInputData(data)
                .setConstraints(SyncScheduler.buildNetworkConstraints());
        // Activation tags carry the activity ID, so one activity's pending activation can be
        // cancelled or moved on its own. All deactivations share one tag, which
        // activateEmergencyMode cancels as a whole.
        request.addTag(activationLocation.isActivate()
                ? emergencyModeActivateTag(activity.getId())
                : "emergency_mode_deactivate");
        workQueue.enqueueWork(request.build(), data);
    }

    /**
     * Prefixes are joined to the ID without a separator. For example, ID 12 gives
     * 'emergency_mode_activate12'.
     */
    private String emergencyModeActivateTag(int activityId) {
        return "emergency_mode_activate" + activityId;
    }

    private String createActivityTag(int activityId) {
        return "create_activity" + activityId;
    }

    private String editActivityTag(int activityId) {
        return "edit_activity" + activityId;
    }

    private void saveGraphWeek(int graphWeek) {
        preferences.edit().putInt("activity_graph_week", graphWeek).apply();
    }

    /**
     * This method handles an emergency mode state change. If the new state is a warning or
     * activated while emergency mode was off, the emergency broadcast is sent. Then the state is
     * saved to SharedPrefs.
     *
     * @param newEmergencyMode The new emergency mode state
     */
    private void setEmergencyMode(int newEmergencyMode) {
        // Only a change from off (neither 1 nor 2) into warning or active sends the broadcast.
        // This check must run before the new value is written below, or isEmergencyModeOn would
        // already see it.
        if (newEmergencyMode == 1 || newEmergencyMode == 2) {
            if (!isEmergencyModeOn()) {
                Intent intent = new Intent("emergency_broadcast");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("emergency_mode", newEmergencyMode);
        editor.apply();
    }

    /**
     * Unique work with REPLACE keeps at most one pending edit per activity, so a later edit
     * supersedes the queued one instead of stacking.
     */
    private void enqueueActivityUpdate(Activity activity) {
        Data.Builder dataBuilder = new Data.Builder();
        dataBuilder.putInt("activity_id", activity.getId());
        Data data = dataBuilder.build();
        workQueue.enqueueUniqueWork(editActivityTag(activity.getId()), ExistingWorkPolicy.REPLACE,
                new OneTimeWorkRequest.Builder(UpdateActivityWorker.class)
                        .setInputData(data)
                        .addTag(editActivityTag(activity.getId()))
                        .setConstraints(SyncScheduler.buildNetworkConstraints())
                        .build(),
                data);
    }

    /**
     * @return The cached graph data split by comma. Or, null if it has not been set
     */
    private String[] getGraphData() {
        String graphData = preferences.getString("activity_graph_data", null);
        // The stored string ends with a comma (see saveGraphData). String.split drops trailing
        // empty strings, so seven stored values give seven entries.
        return graphData != null
                ? graphData.split(",")
                : null;
    }

    /**
     * @return The week of the year which the graph data is saved for, or -1 if it has not been set
     */
    private int getGraphWeek() {
        return preferences.getInt("activity_graph_week", -1);
    }

    /**
     * @return An activity with null values and -1 for ID
     */
    private Activity newEmptyActivity() {
        // -1 matches the 'no activity' value of the activity_id preference, so
        // resolveEmergencyState can compare IDs without null checks.
        Activity activity = new Activity();
        activity.setId(-1);
        return activity;
    }

    /**
     * Use this method to sync a pending activity. If emergency mode or edit work is still queued
     * for the local activity, it is enqueued again for the updated activity ID and the old work
     * is cancelled.
     *
     * @param activityId The pending activity's ID on the Room database
     * @param updatedActivityId The ID the work is enqueued again for
     */
    public Completable syncPendingActivity(final int activityId, final long updatedActivityId) {
        final List<Completable> requests = new ArrayList<>();

        // The queue is checked at call time. Work enqueued later under the old ID is not moved.
        final String emergencyTag = emergencyModeActivateTag(activityId);
        if (workQueue.hasActiveWork(emergencyTag)) {
            requests.add(workQueue.observeWorkOutput(emergencyTag)
                    .flatMapCompletable(new Function<Map<String, Object>, CompletableSource>() {
                        @Override public CompletableSource apply(Map<String, Object> output) {
                            ActivityData activityData = new ActivityData();
                            activityData.setId((int) updatedActivityId);
                            Activity activity = activityData.buildActivity(Activity.class);

                            // The new update is enqueued before the old work is cancelled, so
                            // there is no moment when neither request is queued.
                            enqueueEmergencyUpdate(activity, jsonSerializer.fromJson((String) output.get("emergency_json"),
                                    ActivationLocation.class));

                            workQueue.cancelWork(emergencyTag);

                            return Completable.complete();
                        }
                    }));
        }

        final String editTag = editActivityTag(activityId);
        if (workQueue.hasActiveWork(editTag)) {
            requests.add(workQueue.observeWorkOutput(editTag).flatMapCompletable(new Function<Map<String, Object>, CompletableSource>() {
                @Override public CompletableSource apply(Map<String, Object> output) {
                    Activity activity = new Activity();
                    activity.setId((int) updatedActivityId);
                    enqueueActivityUpdate(activity);
                    workQueue.cancelWork(editTag);
                    return Completable.complete();
                }
            }));
        }

        // The emergency and edit moves are independent. Either, both or neither may be present.
        if (requests.isEmpty()) {
            return Completable.complete();
        } else {
            return Completable.merge(requests);
        }
    }

    /**
     * Use this method to insert a new activity with its contacts. Then, the
     * {@link CreateActivityWorker} is used to send the activity to the backend.
     *
     * @param activity The activity with its contact IDs attached to it
     */
    public Completable insertActivity(final Activity activity) {
        return Completable.fromAction(new Action() {
            @Override public void run() {
                // The Room row ID becomes the activity's ID before contacts are saved, because the
                // join rows and the create tag both need it.
                long activityId = activityDao.addNewActivity(activity);
                activity.setId((int) activityId);
                saveActivityContacts(activity, activityId);

                // Tagged with the new ID so deleteActivity can cancel the creation if the activity
                // is deleted before it reaches the backend.
                workManager.enqueue(new OneTimeWorkRequest.Builder(CreateActivityWorker.class)
                        .setInputData(new Data.Builder().putInt("activity_id", (int) activityId).build())
                        .addTag(createActivityTag(activity.getId()))
                        .setConstraints(SyncScheduler.buildNetworkConstraints())
                        .build());
            }
        });
    }

    /**
     * Updates the emergency mode state. If emergency mode is turned off, the state 0 is emitted.
     * If it is turned on, the state 2 is emitted and the activity is activated.
     *
     * @param emergencyActivity The activity to activate when emergency mode is turned on
     * @param emergencyMode Whether to set emergency mode as true or false
     */
    public Completable updateActiveActivity(Activity emergencyActivity, Boolean emergencyMode) {
        // A null emergencyMode changes nothing. Turning on also needs a non-null activity;
        // otherwise nothing is emitted.
        if (emergencyMode != null && !emergencyMode) {
            emitEmergencyMode(0);
        } else if (emergencyMode != null && emergencyMode && emergencyActivity != null) {
            emitEmergencyMode(2);
            return activateActivity(emergencyActivity);
        }
        return Completable.complete();
    }

    /**
     * This method is used outside the repository to trigger updates on {@link #observeEmergencyMode()}
     *
     * @param newEmergencyMode The new emergency mode state
     */
    public void emitEmergencyMode(int newEmergencyMode) {
        // The state is persisted even with no subscriber, so the next observeEmergencyMode
        // subscription replays it.
        if (emergencyModeEmitter != null) {
            emergencyModeEmitter.onNext(newEmergencyMode);
        }
        setEmergencyMode(newEmergencyMode);
    }

    public void setActivityTime(long time) {
        preferences.edit().putLong("activity_time", time).apply();
    }

    public void saveActivityState(ActivityState activityState) {
        preferences.edit()
                .putInt("activity_state", activityState.getState())
                .putInt("activity_state_reason", activityState.getReason())
                .apply();
    }

    /**
     * Cancels a pending emergency mode deactivation and enqueues the activation of emergency mode
     * for the activity at the given location.
     *
     * @param activity The activity to activate emergency mode for
     */
    public void activateEmergencyMode(Activity activity, Double latitude, Double longitude) {
        if (isEmergencyActive()) return; // no activation is sent when emergency mode is already active

        // Dropping any queued deactivation first keeps the queue from holding both a deactivation
        // and this activation.
        workQueue.cancelWork("emergency_mode_deactivate");
        enqueueEmergencyUpdate(activity, new ActivationLocation.ActivationLocationBuilder(true).withLat(latitude).withLng(longitude).build());
    }

    public void setUserNotifiedDisconnect(boolean userNotifiedDisconnect) {
        preferences.edit().putBoolean("user_notified_disconnect", userNotifiedDisconnect).apply();
    }

    /**
     * Turns emergency mode off and then enqueues the {@link EmergencyCheckWorker}.
     */
    public Completable startEmergencyCheck() {
        return Completable.fromAction(new Action() {
            @Override public void run() {
                workScheduler.enqueueWorker(EmergencyCheckWorker.class);
            }
        }).andThen(updateActiveActivity(null, false));
    }

    /**
     * Cancels the pending emergency mode activation of the activity. If there was none, the
     * deactivation of emergency mode is enqueued.
     */
    public void cancelEmergencyMode(Activity activity) {
        // cancelWork reports whether anything was cancelled. If the activation never left the
        // queue, cancelling it is enough and no deactivation is sent.
        if (!workQueue.cancelWork(emergencyModeActivateTag(activity.getId()))) {
            enqueueEmergencyUpdate(activity, new ActivationLocation.ActivationLocationBuilder(false).build());
        }
    }

    /**
     * False removes the key instead of storing false. isActivityIdUpdated then falls back to its
     * default of false.
     */
    public void setActivityIdUpdated(boolean activity) {
        SharedPreferences.Editor editor = preferences.edit();
        if (activity) {
            editor.putBoolean("activity_id_updated", true);
        } else {
            editor.remove("activity_id_updated");
        }
        editor.apply();
    }

    /**
     * Deletes the activity from room unless it is the active activity, in which case an error is
     * sent out. Pending edit work is cancelled, and the pending create work too; if there was no
     * create work to cancel, the {@link DeleteActivityWorker} is enqueued.
     *
     * @param activity The activity to delete
     */
    public Completable deleteActivity(final Activity activity) {
        // The active check runs on subscription, so it sees the active ID at that time, not at
        // call time.
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override public void subscribe(SingleEmitter<Boolean> emitter) {
                emitter.onSuccess(getActiveActivityId() == activity.getId());
            }
        }).flatMapCompletable(new Function<Boolean, CompletableSource>() {
            @Override public CompletableSource apply(Boolean isActive) {
                if (isActive) {
                    return Completable.error(new RuntimeException("Activity can't be deleted when it is active!"));
                } else {
                    activityDao.deleteActivityEntity(activity);
                    // Edit work is dropped in either case, because the activity no longer exists
                    // to update.
                    workQueue.cancelWork(editActivityTag(activity.getId()));

                    if (!workQueue.cancelWork(createActivityTag(activity.getId()))) { // means that the activity was already created and not in work queue
                        workManager.enqueue(new OneTimeWorkRequest.Builder(DeleteActivityWorker.class)
                                .setInputData(new Data.Builder()
                                        .putInt("activity_id", activity.getId())
                                        .build())
                                .setConstraints(SyncScheduler.buildNetworkConstraints())
                                .build());
                    }
                    return Completable.complete();
                }
            }
        });
    }

    /**
     * @return The current activity, or empty if none is set or it is not found in the database
     */
    public Maybe<Activity> getCurrentActivity() {
        final int activityId = preferences.getInt("activity_id", -1);

        if (activityId == -1) {
            return Maybe.empty();
        }

        // A stale ID whose row was deleted reaches here as Room's EmptyResultSetException and
        // becomes empty. Other errors pass through.
        return observeActivity(activityId).toMaybe().onErrorResumeNext(new Function<Throwable, MaybeSource<Activity>>() {
            @Override public MaybeSource<Activity> apply(Throwable throwable) {
                if (throwable instanceof EmptyResultSetException) {
                    return Maybe.empty();
                } else {
                    return Maybe.error(throwable);
                }
            }
        });
    }

    /**
     * False removes the key instead of storing false, so isDeviceSyncRequired falls back to false.
     */
    public void setDeviceSyncRequired(boolean activity) {
        SharedPreferences.Editor editor = preferences.edit();
        if (activity) {
            editor.putBoolean("device_sync_required", true);
        } else {
            editor.remove("device_sync_required");
        }
        editor.apply();
    }

    /**
     * @return The ID of the active activity, or -1 if none is set
     */
    public int getActiveActivityId() {
        return preferences.getInt("activity_id", -1);
    }

    public Completable updateActivity(final Activity activity) {
        return Completable.fromAction(new Action() {
            @Override public void run() {
                int activityId = activity.getId();
                activity.setId(activityId);

                activityDao.updateActivity(activity);
                // Old join rows are removed before the new set is inserted, so contacts dropped
                // from the activity do not linger.
                activityContactDao.deleteByActivityId(activityId);
                saveActivityContacts(activity, activityId);

                enqueueActivityUpdate(activity);
            }
        });
    }

    /**
     * Saves the activity as the active activity, including its date as the time it was last
     * started.
     */
    public Completable activateActivity(Activity activity) {
        return saveActiveActivity(activity, true);
    }

    /**
     * @return All activities from room, emitted again whenever they change
     */
    public Flowable<List<Activity>> getActivities() {
        return activityDao.getAllActivities();
    }

    public Completable saveActivityDetails(final Activity activity) {
        return Completable.fromAction(new Action() {
            @Override public void run() {
                // A null date leaves the stored last-start time unchanged.
                if (activity.getDate() != null) {
                    activityDao.setTimeLastStarted(activity.getId(), activity.getDate());
                }
            }
        });
    }

    /**
     * Returns seven daily values. On a new week of the year the stored data is reset to zeros.
     * Within the same week, cached values overwrite the zeros. For example, a cache of '1.5,2.0,'
     * gives [1.5, 2.0, 0, 0, 0, 0, 0]. Entries that cannot be parsed stay 0 and are reported.
     */
    public ArrayList<Float> loadGraphData() {
        String cachedData[] = getGraphData();
        ArrayList<String> cachedDataSet = null;
        if (cachedData != null) {
            cachedDataSet = new ArrayList<>(Arrays.asList(cachedData));
        }

        ArrayList<Float> currentDataSet = new ArrayList<>();
        Collections.addAll(currentDataSet, 0F, 0F, 0F, 0F, 0F, 0F, 0F); // add 0s for every day of the week

        Calendar weekCalendar = Calendar.getInstance();
        weekCalendar.setFirstDayOfWeek(Calendar.MONDAY); // the graph weeks start on Monday
        int weekOfYear = weekCalendar.get(Calendar.WEEK_OF_YEAR);
        if (getGraphWeek() != weekOfYear) { // check if a new week starts, if true then override data
            saveGraphData(currentDataSet);
            saveGraphWeek(weekOfYear);
        } else { // same week as last time
            if (cachedDataSet == null) return currentDataSet; // cache data is null, can't be parsed as float array to data set array
            for (int i = 0; i < cachedDataSet.size(); i++) {
                try {
                    currentDataSet.set(i, Float.parseFloat((String) cachedDataSet.get(i)));
                } catch (NullPointerException | NumberFormatException exception) {
                    CrashReporter.error(new RuntimeException("Error when attempting to convert cached activity graph data set to floats", exception));
                }
            }
        }

        return currentDataSet;
    }

    /**
     * The activity row and its contacts are fetched separately and then combined. If either fails,
     * the result fails; for a missing row this is Room's EmptyResultSetException, which
     * getCurrentActivity relies on.
     */
    public Single<Activity> observeActivity(int activityId) {
        Single<Activity> activityChanges = activityDao.getActivity(activityId).subscribeOn(Schedulers.io());
        Single<List<EmergencyContact>> contactChanges = activityContactDao.getContactsByActivityId(activityId).subscribeOn(Schedulers.io());
        return Single.zip(activityChanges, contactChanges, new BiFunction<Activity, List<EmergencyContact>, Activity>() {
            @Override public Activity apply(Activity activity, List<EmergencyContact> activityData) {
                activity.setItems(activityData);
                return activity;
            }
        });
    }

    /**
     * Compares the requested emergency mode with the stored emergency mode and the current
     * activity, and updates the active activity and emergency mode as needed.
     *
     * @param emergencyMode Whether emergency mode should be turned on or off
     * @param activity The activity emergency mode is requested for
     * @return A pair of whether the emergency mode changed and, if so, its new status
     */
    public Single<Pair<Boolean, ActivityStatus>> resolveEmergencyState(final boolean emergencyMode, final Activity activity) {
        // With no current activity, an empty one with ID -1 is compared instead, so no activity
        // matches unless it also has ID -1.
        return getCurrentActivity().defaultIfEmpty(newEmptyActivity()).flatMapSingle(new Function<Activity, SingleSource<Pair<Boolean, ActivityStatus>>>() {
            @Override public SingleSource<Pair<Boolean, ActivityStatus>> apply(Activity currentActivity) {
                boolean emergencyModeOn = isEmergencyModeOn();
                int currentActivityId = currentActivity.getId();
                int activityId = activity.getId();
                // Cases: if it is on and requested for another activity, switch to that activity.
                // If it is on and requested off, turn it off only for the current activity or when
                // the state is not a mere warning. If it is off and requested on, activate.
                // Anything else is reported as unchanged.
                if (emergencyMode && emergencyModeOn) {
                    if (activityId != currentActivityId) {
                        return updateActiveActivity(activity, true).toSingleDefault(buildEmergencyState(true, true, activityId));
                    }
                } else if (!emergencyMode && emergencyModeOn) {
                    if (activityId == currentActivityId || !isEmergencyWarning()) {
                        return updateActiveActivity(null, false).toSingleDefault(buildEmergencyState(true, false, null));
                    }
                } else if (emergencyMode) {
                    return updateActiveActivity(activity, true).toSingleDefault(buildEmergencyState(true, true, activityId));
                }
                return Single.just(buildEmergencyState(false, null, null));
            }
        });
    }

    public Flowable<Integer> observeEmergencyMode() {
        // Each subscription replaces the shared emitter and immediately replays the stored state
        // (-1 if never set), which also writes it back to preferences. BUFFER keeps every state
        // for a slow subscriber.
        return Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override public void subscribe(FlowableEmitter<Integer> emitter) {
                emergencyModeEmitter = emitter;
                emitEmergencyMode(preferences.getInt("emergency_mode", -1));
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * @param activity To activate the emergency mode for, without a location
     */
    public void startEmergencyMode(final Activity activity) {
        activateEmergencyMode(activity, null, null);
    }

    /**
     * @return The time in millis that should be set as the activity timer, available across the
     *         entire app even if the app is killed. Or, -1 if it has not been set yet
     */
    public long getActivityTime() {
        return preferences.getLong("activity_time", -1L);
    }

    /**
     * A state of -1 means none was saved or it was cleared by clearActivityState.
     * clearActivityState does not remove the reason.
     */
    public ActivityState getActivityState() {
        final int state = preferences.getInt("activity_state", -1);
        final int stateReason = preferences.getInt("activity_state_reason", -1);
        return new ActivityState(state, stateReason);
    }

    public Flowable<List<Activity>> observeActivityHistory() {
        return activityDao.getAllActivitiesWithState();
    }

    public boolean isActivityIdUpdated() {
        return preferences.getBoolean("activity_id_updated", false);
    }

    public boolean isDeviceSyncRequired() {
        return preferences.getBoolean("device_sync_required", false);
    }

    /**
     * @return true if the stored emergency mode is activated (2)
     */
    public boolean isEmergencyActive() {
        return preferences.getInt("emergency_mode", -1) == 2;
    }

    /**
     * @return true if the stored emergency mode is a warning (1)
     */
    public boolean isEmergencyWarning() {
        return preferences.getInt("emergency_mode", -1) == 1;
    }

    /**
     * -1 (unset) and 0 (off) both count as off.
     */
    public boolean isEmergencyModeOn() {
        return isEmergencyWarning() || isEmergencyActive();
    }

    public boolean isUserNotifiedDisconnect() {
        return preferences.getBoolean("user_notified_disconnect", false);

    }

    /**
     * Stores the graph values, separated by comma.
     */
    public void saveGraphData(List<Float> graphData) {
        // Each value is followed by a comma, so [1.0, 2.5] becomes '1.0,2.5,'. getGraphData relies
        // on split dropping the trailing empty entry.
        StringBuilder cache = new StringBuilder();
        for (int i = 0; i < graphData.size(); i++) {
            cache.append(graphData.get(i)).append(",");
        }
        preferences.edit().putString("activity_graph_data", cache.toString()).apply();
    }

    /**
     * Adds the usage of the activity timer (in millis) to the activity graph data of
     * {@link #loadGraphData()}, spreading it back over the previous days of the week if it
     * started before today.
     */
    public ArrayList<Float> computeWeeklyGraph(long activityTime) {
        // Walks back one day at a time, giving each day the part of activityTime it covers.
        // Example at 10:00 with 12 h: today gets 10 h and now moves to 23:59:59 of the previous
        // day. That day's span is about 86,399,000 ms, so it gets the remaining 2 h and the loop
        // stops. At the first day of the week, that day gets its share and any remainder is
        // dropped.
        ArrayList<Float> activityGraphData = loadGraphData();
        Calendar now = Calendar.getInstance();
        int dayWeek = DateUtils.toMondayFirstIndex(now.get(Calendar.DAY_OF_WEEK));

        boolean populatingGraphData = false;
        while (!populatingGraphData) {
            Calendar startOfDay = DateUtils.startOfDay(now);
            long millisSinceStartOfToday = now.getTime().getTime() - startOfDay.getTime().getTime();
            now.add(Calendar.MILLISECOND, (int) -(millisSinceStartOfToday + 1000)); // subtract one more second to go into the previous day

            if (activityTime > millisSinceStartOfToday) { // means that the activity began on a previous day, so deal with that
                activityGraphData.set(dayWeek, activityGraphData.get(dayWeek) + millisSinceStartOfToday);
                if (dayWeek > 0) {
                    activityTime -= millisSinceStartOfToday;
                    dayWeek--;
                } else {
                    // the first day of the week has been reached
                    populatingGraphData = true;
                }
            } else {
                populatingGraphData = true; // stop adding days to graph if last activity was on this day
                activityGraphData.set(dayWeek, activityGraphData.get(dayWeek) + activityTime); // add the remaining time to graph
            }
        }

        return activityGraphData;
    }

    /**
     * activity_state_reason, the graph preferences, emergency_mode and previous_activity_id are
     * kept.
     */
    public void clearActivityState() {
        preferences.edit()
                .remove("activity_time")
                .remove("activity_state")
                .remove("activity_id")
                .remove("activity_manually_paused")
                .remove("device_sync_required")
                .remove("activity_id_updated")
                .apply();
    }

    /**
     * Saves the activity ID as the active and the previous activity ID. If requested, the date of
     * the activity is also saved as the time it was last started.
     *
     * @param activity An existing activity with a positive ID
     * @param saveStartTime Whether to save the date of the activity as the time last started
     */
    public Completable saveActiveActivity(final Activity activity, final boolean saveStartTime) {
        return Completable.fromAction(new Action() {
            @Override public void run() {
                // previous_activity_id gets the same ID and is not removed by clearActivityState,
                // so it outlives the active ID.
                preferences.edit()
                        .putInt("activity_id", activity.getId())
                        .putInt("previous_activity_id", activity.getId())
                        .apply();
                if (saveStartTime && activity.getDate() != null) {
                    activityDao.setTimeLastStarted(activity.getId(), activity.getDate());
                }
            }
        });
    }

}
