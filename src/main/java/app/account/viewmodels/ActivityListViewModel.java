/*
 * Exposes a live list of Activity objects to the UI, fed by the Flowable from
 * SosController.getActivities, and forwards per-activity actions to ActivityRepository. The
 * constructor subscribes once on the io scheduler and posts each emitted list into a
 * MutableLiveData, so observers receive it on the main thread. The constructor's subscription and
 * those made by attendActivity share one CompositeDisposable, which onCleared clears when the
 * ViewModel is discarded.
 */
package app.account.viewmodels;

import androidx.lifecycle.LiveData;

import java.util.List;

import app.account.ActivityRepository;
import app.activity.sos.SosController;
import tended.tended.pojos.activities.Activity;

public class ActivityListViewModel extends androidx.lifecycle.ViewModel {
    private androidx.lifecycle.MutableLiveData<List<Activity>> activities;
    private SosController activityRepo;
    private ActivityRepository activityService;
    private io.reactivex.disposables.CompositeDisposable disposables;


    public ActivityListViewModel(ActivityRepository activityService, SosController activityRepo) {
        this.disposables = new io.reactivex.disposables.CompositeDisposable();
        this.activities = new androidx.lifecycle.MutableLiveData<>();
        this.activityRepo = activityRepo;
        this.activityService = activityService;
        // The subscription starts in the constructor, so the list begins loading as soon as the
        // ViewModel exists rather than when the UI first observes it.
        io.reactivex.Flowable<List<Activity>> activityStream = activityRepo.getActivities().subscribeOn(io.reactivex.schedulers.Schedulers.io());
        io.reactivex.subscribers.DisposableSubscriber<List<Activity>> subscriber = new io.reactivex.subscribers.DisposableSubscriber<List<Activity>>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onNext(List<Activity> value) {
                        // postValue is needed instead of setValue because onNext runs on an io
                        // thread, not the main thread.
                        activities.postValue(value);
                    }
                };
        activityStream.subscribeWith(subscriber);
        disposables.add(subscriber);
    }

    public void attendActivity(Activity activity) {
        // The caller gets no result back; the disposable is kept only so onCleared can stop a
        // request that is still running.
        disposables.add(
                activityService.deleteActivity(activity)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe());
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        disposables.clear();
    }

    public boolean isOwnedBy(Activity activity) {
        // True only when the id the repository reports as active equals this activity's id.
        return activityService.getActiveActivityId() == activity.getId();
    }

    public LiveData<List<Activity>> getActivities() {
        return activities;
    }
}
