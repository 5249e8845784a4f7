package app.account.viewmodels;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.r;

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
import f.b.b_2;
import f.b.m0.a_2;
import f.b.p_2;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import tended.tended.pojos.activities.Activity;
import tended.tended.utils.OnActiveLiveData;

/**
 * Gathers the home screen streams: recent activities, selected activity, profile, history and
 * chart data. It also keeps a duration text that ticks once per second.
 */
public class HomeViewModel extends ViewModel {
    private f.b.e0.b_2 disposables = new f.b.e0.b_2();
    private Context context;
    private r<UserProfile> summary=new r<>();
    private r<List<Activity>> recentActivities=new r<>();
    private r<List<Activity>> activities=new r<>();

    private r<Activity> selectedActivity=new r<>();
    private r<String> durationText = new r<>();
    private SosController sessionHelper;
    private Date lastSyncDate;

    /**
     * refreshData runs from onActivated rather than at construction, so chart data is requested
     * only when that callback fires.
     */
    private OnActiveLiveData<List<Float>> chartData=new OnActiveLiveData<List<Float>>() {
        @Override
        protected void onActivated() {
            sessionHelper.refreshData();
        }
    };

    public HomeViewModel(ActivityRepository activityRepository, UserProfileRepository userProfileRepository, Context context, SosController sessionHelper) {
        this.context = context;
        this.sessionHelper = sessionHelper;

        disposables.c(activityRepository.getActivities()
                .b(a_2.b())
                .c(new f.b.o0.a_2<List<Activity>>() {
                    @Override
                    public void a(Throwable e) {

                    }

                    @Override
                    public void b(List<Activity> activities) {
                        recentActivities.a(activities);
                    }

                    @Override
                    public void a() {

                    }
                }));

        disposables.c(sessionHelper.getActivityStream()
                .b(a_2.b())
                .c(new f.b.o0.a_2<p_2<Activity>>() {

                    @Override
                    public void a(Throwable e) {

                    }

                    @Override
                    public void b(p_2<Activity> notification) {
                        // When c() holds, the activity from a() becomes selected, becomes the new
                        // sync point, and the total time is shown at once. When b() holds instead,
                        // the selection is cleared and the duration text keeps its last value.
                        if(notification.c()) {
                            selectedActivity.a(notification.a());
                            // tickDuration measures from this date. Until the first such
                            // notification it stays null, and ticking does nothing.
                            lastSyncDate=notification.a().getStartDate();
                            refreshTotalTime();
                        } else if(notification.b()) {
                            selectedActivity.a(null);
                        }
                    }

                    @Override
                    public void a() {

                    }
                }));

        disposables.c(userProfileRepository.observeProfile()
                .b(a_2.b())
                .c(new f.b.o0.a_2<UserProfile>() {
                    @Override
                    public void a(Throwable e) {

                    }

                    @Override
                    public void b(UserProfile userProfile) {
                        summary.a(userProfile);
                    }

                    @Override
                    public void a() {

                    }
                }));

        disposables.c(sessionHelper
                .observeActivityHistory()
                .b(a_2.b())
                .c(new f.b.o0.a_2<List<Activity>>() {
                    @Override
                    public void a(Throwable e) {

                    }

                    @Override
                    public void b(List<Activity> activities) {
                        HomeViewModel.this.activities.a(activities);
                    }

                    @Override
                    public void a() {

                    }
                })
        );

        disposables.c(sessionHelper.getChartData()
                .b(a_2.b())
                .c(new f.b.o0.a_2<List<Float>>() {
                    @Override
                    public void a(Throwable e) {

                    }

                    @Override
                    public void b(List<Float> results) {
                        HomeViewModel.this.chartData.a(results);
                    }

                    @Override
                    public void a() {

                    }
                }));

        // Updates the duration text once per second.
        disposables.c(b_2.c(new Action() {
            @Override
            public void run() {
                tickDuration();
            }
        }).b(new Function<f.b.i_2<Object>, Publisher<?>>() {
            @Override
            public Publisher<?> apply(f.b.i_2<Object> objectFlowable) {
                return objectFlowable.a(1L, TimeUnit.SECONDS);
            }
        }).a(a_2.a()).c());
    }

    /**
     * Runs only while a sync date exists and the session is active. The offset is in milliseconds:
     * a start date 5,000 ms ago gives 5000, which is added to getElapsed() for the text.
     */
    private void tickDuration() {
        if(lastSyncDate!=null&&sessionHelper.isActive()) {
            Calendar now = Calendar.getInstance();
            Date today = now.getTime();
            long timeOffset = today.getTime() - lastSyncDate.getTime();

            String text = TimeFormatter.formatDuration(sessionHelper.getElapsed() + timeOffset, context);
            durationText.a(text);

            // Stored after formatting, so refreshTotalTime can rebuild the same total without
            // reading the clock.
            sessionHelper.setDistance(timeOffset);
        }
    }

    /**
     * Uses the distance stored by the last tick rather than the current time.
     */
    private void refreshTotalTime() {
        String text = TimeFormatter.formatDuration(sessionHelper.getElapsed() + sessionHelper.getDistance(), context);
        durationText.a(text);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        disposables.g();
    }

    public LiveData<Activity> getSelectedActivity() {
        return selectedActivity;
    }

    public OnActiveLiveData<List<Float>> getChartData() {
        return chartData;
    }

    public LiveData<List<Activity>> getRecentActivities() {
        return activities;
    }

    public LiveData<UserProfile> getSummary() {
        return summary;
    }

    public LiveData<String> getDurationText() {
        return durationText;
    }
}
