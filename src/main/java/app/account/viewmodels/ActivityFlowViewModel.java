/*
 * Drives a multi-step flow that creates or edits an activity. A shared ActivityData holds the
 * values the steps edit. validate builds an Activity from it, inserts or updates it through the
 * repository, and posts a result code. loadActivity or loadDefaultActivity fill that ActivityData
 * from a stored or a default activity first. loadFragments must run before getFragment,
 * getFragmentCount or isLastFragment see any steps. Every subscription, including the image lists
 * started in the constructor, goes into one CompositeDisposable that onCleared clears, and results
 * posted from io threads reach observers through LiveData on the main thread.
 */
package app.account.viewmodels;

import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import app.activity.create.ActivityContactsFragment;
import app.activity.create.ActivityDetailsFragment;
import app.activity.create.ActivityImageFragment;
import app.activity.create.ActivityReviewFragment;
import app.activity.create.AutoCheckInFragment;
import app.activity.create.CheckInFragment;
import app.activity.create.CheckInFrequencyFragment;
import app.activity.create.FallDetectionFragment;
import app.activity.create.MotionDetectionFragment;
import app.activity.create.NoMotionTimeFragment;
import app.activity.create.NotesFragment;
import app.auth.ProductSummary;
import app.account.ActivityRepository;
import app.account.DefaultActivityRepository;
import app.account.ImageDownloader;
import app.account.LiveAudioPreferences;
import app.activity.sos.SosController;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;
import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import tended.tended.bluetooth.BluetoothDeviceManager;
import tended.tended.pojos.activities.Activity;
import tended.tended.pojos.activities.ActivityData;
import tended.tended.pojos.activities.DefaultActivity;

public class ActivityFlowViewModel extends ViewModel {

    private ActivityRepository activityRepository;
    private DefaultActivityRepository defaultActivityRepository;
    private BluetoothDeviceManager bluetoothManager;
    /**
     * Used by validate and postValidationResult to test whether an activity is the current one and
     * to start it.
     */
    private SosController activityHelper;
    private LiveAudioPreferences sessionManager;
    /**
     * The values the steps edit. setActivityData replaces it, the load methods write into it in
     * place, and validate reads it through buildActivity.
     */
    private ActivityData activityData;

    /**
     * The last activity loaded or saved. validate compares a freshly built activity with it by
     * equals, so an unedited activity is not written again.
     */
    private Activity selectedActivity;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Step screens in flow order, indices 0 to 10 once loadFragments has run.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private MutableLiveData<List<ProductSummary>> activities=new MutableLiveData<>();
    private MutableLiveData<List<Uri>> imageUris=new MutableLiveData<>();
    /**
     * Set by loadActivity and once validate has inserted. In validate it chooses update over insert, and it gates
     * isLastFragment.
     */
    private boolean activityLoaded=false;
    /**
     * True while validate's insert of a new activity is still running.
     */
    private volatile boolean inserting=false;
    /**
     * Id given to loadActivity, starting at 0. validate's first-step bluetooth check asks whether
     * this id is the current activity, and loadActivity copies it into the ActivityData as the id.
     */
    private int position = 0;
    public ActivityFlowViewModel(ActivityRepository activityRepository, DefaultActivityRepository defaultActivityRepository, ImageDownloader imageDownloader, BluetoothDeviceManager bluetoothManager, SosController activityHelper, LiveAudioPreferences sessionManager) {
        this.activityRepository=activityRepository;
        this.defaultActivityRepository = defaultActivityRepository;
        this.bluetoothManager = bluetoothManager;
        this.activityHelper = activityHelper;
        this.sessionManager = sessionManager;
        this.activityData = new ActivityData();

        // Both image streams post each list they emit. An error is ignored, so the LiveData keeps
        // the last list it got, or none.
        disposables.add(imageDownloader.getAllImages()
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSubscriber<List<ProductSummary>>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<ProductSummary> imageProfiles) {
                        activities.postValue(imageProfiles);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

        disposables.add(imageDownloader.getDefaultImageUris()
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSubscriber<List<Uri>>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<Uri> imageProfiles) {
                        imageUris.postValue(imageProfiles);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    // Posts 0, or the result of startActivity when on the first step and the activity is not exempt.
    private void postValidationResult(final int index, final Activity activity, final MutableLiveData<Integer> result)
    {
        // The || evaluates updateIfCurrent first for every index. Only step 0, when that call
        // returns false, reaches startActivity with true and posts its integer; every other case
        // posts 0.
        if(activityHelper.updateIfCurrent(activity)||index!=0)
        {
            Integer val = 0;
            result.postValue(val);
        } else {
            result.postValue(activityHelper.startActivity(activity,true));
        }
    }

    /**
     * Returns null for any index outside the list, which includes every index before loadFragments
     * has run.
     */
    public Fragment getFragment(final int index){
        try {
            return fragments.get(index);
        } catch (IndexOutOfBoundsException e)
        {
            return null;
        }
    }

    /**
     * Returns a LiveData carrying a code. 3 means step 0 without force while live audio is neither
     * enabled nor dismissed. 1 means step 0 while the bluetooth manager is not ready and the
     * activity at position is not current. Otherwise the code comes from postValidationResult,
     * posted once any needed save completes.
     */
    public LiveData<Integer> validate(final int index, boolean force) {
        final MutableLiveData<Integer> result=new MutableLiveData<>();
        // These early codes use setValue, so the caller sees them at once, and validate must be
        // called on the main thread.
        if(index==0&&!force&&!sessionManager.isLiveAudioDontShowAgain()&&!sessionManager.isLiveAudioEnabled())
        {
            result.setValue(3);
            return result;
        }
        final Activity activity=activityData.buildActivity(Activity.class);

        if(index==0&&!bluetoothManager.isReady()&&!activityHelper.isCurrentActivity(position)) {
            result.setValue(1);
            return result;
        }

        Completable completable;

        // A new activity is inserted until it is loaded or first saved. After that, an unchanged
        // activity skips the repository and an edited one is updated.
        if(!activityLoaded) {
            // A call made while an insert is still running gets a LiveData that is never given a
            // value, so the same new activity is not inserted twice.
            if(inserting) {
                return result;
            }
            inserting = true;
            completable = activityRepository.insertActivity(activity);
        } else if(activity.equals(selectedActivity)) {
            postValidationResult(index, activity, result);
            return result;
        } else {
            completable = activityRepository.updateActivity(activity);
        }

        // The save runs on an io thread. The action runs only after the insert or update
        // completes, which is why the result code is posted from inside it.
        disposables.add(completable
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action() {
                        @Override
                        public void run() {
                            // A new activity is stored now: a retry updates it instead of
                            // inserting it again.
                            activityData.setId(activity.getId());
                            activityLoaded = true;
                            inserting = false;
                            // Remembering what was just saved lets the next validate with no edits
                            // post its code without touching the repository.
                            selectedActivity = activity;
                            postValidationResult(index, activity, result);
                        }
                    }));
        return result;
    }

    public void setActivityData(ActivityData data) {
        activityData = data;
    }

    /**
     * Marks the flow as editing a stored activity even when loaded is false, so later validate
     * calls update rather than insert. With loaded true, each emission of the stored activity is
     * copied into the shared ActivityData and posted. Otherwise an activity built from the current
     * data is posted.
     */
    public LiveData<Activity> loadActivity(int position, boolean loaded) {
       this.position = position;
        final MutableLiveData<Activity> result=new MutableLiveData<>();
        activityLoaded=true;

        if(loaded) {
            disposables.add(activityRepository.observeActivity(position)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<Activity>() {
                        @Override
                        public void accept(Activity activity) {
                            selectedActivity=activity;
                            ActivityData data=activityData;
                            // The id comes from the position argument, not from the emitted
                            // activity.
                            data.setId(ActivityFlowViewModel.this.position);
                            data.setName(activity.getName());
                            data.setItems(activity.getItems());
                            data.setImportantInfo(activity.getImportantInfo());
                            data.setImage(activity.getImage());
                            data.setMobileImageId(activity.getMobileImageId());
                            data.setCheckInEnabled(activity.getCheckInEnabled());
                            data.setCheckInFrequency(activity.getCheckInFrequency());
                            data.setAutoCheckInEnabled(activity.getAutoCheckInEnabled());
                            data.setFallDetectionEnabled(activity.getFallDetectionEnabled());
                            data.setMoveDetectionEnabled(activity.getMoveDetectionEnabled());
                            data.setNoMoveTime(activity.getNoMoveTime());
                            data.setIcon(activity.getUri());
                            data.setDate(activity.getDate());

                            result.postValue(activity);
                        }

                    }));
        } else {
            result.postValue(activityData.buildActivity(Activity.class));
        }
        return result;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposes every image, load and save subscription, so no result is posted after the view
        // model is gone.
        disposables.clear();
    }

    /**
     * With the 11 steps from loadFragments, only position 10 can return true, and only once an
     * activity has been loaded or saved. Before loadFragments, size()-1 is -1, so no valid
     * position matches.
     */
    public boolean isLastFragment(int position) {
        return activityLoaded&&position==fragments.size()-1;
    }

    /**
     * Copies the default activity's settings into the shared ActivityData without changing
     * activityLoaded, so a later validate still inserts. Id, items, important info and date keep
     * their earlier values.
     */
    public LiveData<Activity> loadDefaultActivity(final int position, boolean loaded) {
        final MutableLiveData<Activity> result=new MutableLiveData<>();

        if(loaded) {
            disposables.add(defaultActivityRepository.getDefaultActivity(position)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<DefaultActivity>() {
                        @Override
                        public void accept(DefaultActivity defaultActivity) {
                            ActivityData data=activityData;
                            data.setName(defaultActivity.getName());
                            data.setCheckInFrequency(defaultActivity.getCheckInFrequency());
                            data.setImage(defaultActivity.getImage());
                            data.setMobileImageId(defaultActivity.getMobileImageId());
                            data.setCheckInEnabled(defaultActivity.getCheckInEnabled());
                            data.setAutoCheckInEnabled(defaultActivity.getAutoCheckInEnabled());
                            data.setFallDetectionEnabled(defaultActivity.getFallDetectionEnabled());
                            data.setIcon(defaultActivity.getUri());
                            data.setMoveDetectionEnabled(defaultActivity.getMoveDetectionEnabled());
                            data.setNoMoveTime(defaultActivity.getNoMoveTime());
                            // The default activity's position becomes the parent id of the
                            // activity being built.
                            data.setParentId(Integer.valueOf(position));

                            // Posts an activity built from the merged data, not the default
                            // activity itself.
                            result.postValue(activityData.buildActivity(Activity.class));
                        }
                    }));
        } else {
            result.postValue(activityData.buildActivity(Activity.class));
        }
        return result;
    }

    public void endSession() {
        // After this, validate no longer returns code 3 for step 0.
        sessionManager.setLiveAudioDontShowAgain(true);
    }

    public ActivityData getActivityData() {
        return activityData;
    }

    public LiveData<List<ProductSummary>> getActivities() {
        return activities;
    }

    public int getFragmentCount() {
        return fragments.size();
    }

    /**
     * Builds the steps only when the list is empty, so repeated calls keep the same fragment
     * instances and their indices.
     */
    public void loadFragments() {
        if(fragments.isEmpty()) {
            fragments.ensureCapacity(11);
            fragments.add(0, new ActivityDetailsFragment());
            fragments.add(1, new ActivityImageFragment());
            fragments.add(2, new CheckInFragment());
            fragments.add(3, new CheckInFrequencyFragment());
            fragments.add(4, new AutoCheckInFragment());
            fragments.add(5, new FallDetectionFragment());
            fragments.add(6, new MotionDetectionFragment());
            fragments.add(7, new NoMotionTimeFragment());
            fragments.add(8, new NotesFragment());
            fragments.add(9, new ActivityContactsFragment());
            fragments.add(10, new ActivityReviewFragment());
        }
    }

}
