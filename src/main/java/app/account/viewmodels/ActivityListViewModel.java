package app.account.viewmodels;

import androidx.lifecycle.LiveData;

import java.util.List;

import app.account.ActivityRepository;
import app.activity.sos.SosController;
import tended.tended.pojos.activities.Activity;

/**
 * Mirrors activityRepo's activity stream into LiveData. The subscription starts in the
 * constructor.
 */
public class ActivityListViewModel extends androidx.lifecycle.z {
    private androidx.lifecycle.r<List<Activity>> activities;
    private SosController activityRepo;
    private ActivityRepository activityService;
    private f.b.e0.b_2 disposables;


    public ActivityListViewModel(ActivityRepository activityService, SosController activityRepo) {
        this.disposables = new f.b.e0.b_2();
        this.activities = new androidx.lifecycle.r<>();
        this.activityRepo = activityRepo;
        this.activityService = activityService;
        f.b.i_2<List<Activity>> activityStream = activityRepo.observeActivities().b(f.b.m0.a_2.b());
        // Completion and errors are ignored. After an error the LiveData keeps the last list it
        // received.
        f.b.o0.a_2<List<Activity>> subscriber = new f.b.o0.a_2<List<Activity>>() {
                    @Override
                    public void a() {

                    }

                    @Override
                    public void a(Throwable t) {

                    }

                    @Override
                    public void b(List<Activity> value) {
                        activities.a(value);
                    }
                };
        activityStream.c(subscriber);
        disposables.c(subscriber);
    }

    /**
     * Nothing about the outcome is reported back to the caller.
     */
    public void attendActivity(Activity activity) {
        disposables.c(
                activityService.deleteActivity(activity)
                        .a(f.b.m0.a_2.b()).c());
    }

    @Override
    protected void b() {
        super.b();
        disposables.a();
    }

    public boolean isOwnedBy(Activity activity) {
        return activityService.getActiveActivityId() == activity.getId();
    }

    public LiveData<List<Activity>> getActivities() {
        return activities;
    }
}
