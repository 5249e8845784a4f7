/*
 * Feeds the home screen. The constructor subscribes to the stored activities, the current-activity
 * stream, the user profile, the recent activities and the chart values, posting each to its own
 * LiveData. It also starts a loop that refreshes the duration text about once a second. The
 * current-activity stream sets lastSyncDate. tickDuration then adds the time since that date to
 * SosController's elapsed time and stores the offset back. Chart values are requested when the
 * chart LiveData is observed and arrive through the value stream. All subscriptions are disposed
 * together in onCleared.
 */
package app.account.viewmodels;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import org.reactivestreams.Publisher;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.auth.UserProfile;
import app.account.ActivityRepository;
import app.account.UserProfileRepository;
import app.activity.sos.SosController;
import app.activity.sos.TimeFormatter;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Notification;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import tended.tended.pojos.activities.Activity;
import tended.tended.utils.OnActiveLiveData;

public class HomeViewModel extends ViewModel {
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Used only to format durations into text.
     */
    private Context context;
    private MutableLiveData<UserProfile> summary=new MutableLiveData<>();
    private MutableLiveData<List<Activity>> allActivities=new MutableLiveData<>();
    private MutableLiveData<List<Activity>> recentActivities=new MutableLiveData<>();

    private MutableLiveData<Activity> selectedActivity=new MutableLiveData<>();
    private MutableLiveData<String> durationText = new MutableLiveData<>();
    private SosController sessionHelper;
    /**
     * Volatile because an io-thread callback writes it and the computation-thread tick reads it.
     */
    private volatile Date lastSyncDate;

    /**
     * emitGraphData runs from onObserved rather than at construction, so chart data is requested
     * only when that callback fires.
     */
    private OnActiveLiveData<List<Float>> chartData=new OnActiveLiveData<List<Float>>() {
        @Override
        protected void onObserved() {
            sessionHelper.emitGraphData();
        }
    };

    public HomeViewModel(ActivityRepository activityRepository, UserProfileRepository userProfileRepository, Context context, SosController sessionHelper) {
        this.context = context;
        this.sessionHelper = sessionHelper;

        disposables.add(activityRepository.getActivities()
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSubscriber<List<Activity>>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<Activity> activities) {
                        allActivities.postValue(activities);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

        disposables.add(sessionHelper.createActivityStream()
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSubscriber<Notification<Activity>>() {

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Notification<Activity> notification) {
                        // When isOnNext() holds, the activity from getValue() becomes selected, the
                        // new sync point, and the total time is shown at once. When isOnError() holds
                        // instead, the selection is cleared and the duration text keeps its last value.
                        if(notification.isOnNext()) {
                            selectedActivity.postValue(notification.getValue());
                            // The emitted activity's date becomes the point that tickDuration
                            // measures elapsed wall time from.
                            lastSyncDate=notification.getValue().getDate();
                            refreshTotalTime();
                        } else if(notification.isOnError()) {
                            selectedActivity.postValue(null);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

        disposables.add(userProfileRepository.observeProfile()
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSubscriber<UserProfile>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(UserProfile userProfile) {
                        summary.postValue(userProfile);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

        disposables.add(sessionHelper
                .getActivities()
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSubscriber<List<Activity>>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<Activity> activities) {
                        recentActivities.postValue(activities);
                    }

                    @Override
                    public void onComplete() {

                    }
                })
        );

        disposables.add(sessionHelper.createValueStream()
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSubscriber<List<Float>>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<Float> results) {
                        // Values arrive here after emitGraphData is triggered by the chart being
                        // observed.
                        HomeViewModel.this.chartData.postValue(results);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

        // Updates the duration text once per second.
        disposables.add(Completable.fromAction(new Action() {
            @Override
            public void run() {
                tickDuration();
            }
        }).repeatWhen(new Function<Flowable<Object>, Publisher<?>>() {
            @Override
            public Publisher<?> apply(Flowable<Object> objectFlowable) {
                // repeatWhen delays each completion by one second before running the action again.
                // Ticks therefore start one second after the previous run ends rather than on a
                // fixed clock.
                return objectFlowable.delay(1L, TimeUnit.SECONDS);
            }
        }).subscribeOn(Schedulers.computation()).subscribe());
    }

    private void tickDuration() {
        // Until the first activity notification sets lastSyncDate, or while the session is not
        // active, nothing is posted and the text keeps its last value.
        if(lastSyncDate!=null&&sessionHelper.isActive()) {
            Calendar now = Calendar.getInstance();
            Date today = now.getTime();
            // Example: a sync at 10:00:00 and now 10:00:05 gives a timeOffset of 5000 ms. With
            // getElapsed returning 60000 ms, 65000 ms is formatted.
            long timeOffset = today.getTime() - lastSyncDate.getTime();

            String text = TimeFormatter.formatDuration(sessionHelper.getElapsed() + timeOffset, context);
            durationText.postValue(text);

            // Storing the offset lets refreshTotalTime show elapsed time plus the latest offset
            // without computing a new one.
            sessionHelper.setDistance(timeOffset);
        }
    }

    private void refreshTotalTime() {
        // Uses the offset saved by the last tick, not the time since the newly received sync date,
        // so the text can lag until the next tick.
        String text = TimeFormatter.formatDuration(sessionHelper.getElapsed() + sessionHelper.getDistance(), context);
        durationText.postValue(text);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // dispose, unlike clear, also makes the composite dispose anything added later, which
        // covers callbacks still running at that point.
        disposables.dispose();
    }

    public LiveData<Activity> getSelectedActivity() {
        return selectedActivity;
    }

    public OnActiveLiveData<List<Float>> getChartData() {
        return chartData;
    }

    public LiveData<List<Activity>> getRecentActivities() {
        return recentActivities;
    }

    public LiveData<UserProfile> getSummary() {
        return summary;
    }

    public LiveData<String> getDurationText() {
        return durationText;
    }
}
