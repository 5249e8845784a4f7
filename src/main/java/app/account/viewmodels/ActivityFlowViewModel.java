package app.account.viewmodels;

import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.r;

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
import f.b.m0.a_2;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import tended.tended.bluetooth.BluetoothDeviceManager;
import tended.tended.pojos.activities.Activity;
import tended.tended.pojos.activities.ActivityData;
import tended.tended.pojos.activities.DefaultActivity;

/**
 * Backs the step-by-step activity editor. It holds the shared ActivityData that every step fills
 * in, the ordered step fragments, and the position of the activity being edited.
 */
public class ActivityFlowViewModel extends ViewModel {

    private ActivityRepository activityRepository;
    private DefaultActivityRepository defaultActivityRepository;
    private BluetoothDeviceManager bluetoothManager;
    private SosController activityHelper;
    private LiveAudioPreferences sessionManager;
    private ActivityData activityData;

    private Activity selectedActivity;
    private f.b.e0.b_2 disposables = new f.b.e0.b_2();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private r<List<ProductSummary>> activities=new r<>();
    private r<List<Uri>> imageUris=new r<>();
    /**
     * Set only by loadActivity. In validate it chooses update over insert, and it gates
     * isLastFragment.
     */
    private boolean activityLoaded=false;
    /**
     * Position given to loadActivity. validate's Bluetooth exemption check and the id written into
     * activityData both read it.
     */
    private int position = 0;
    /**
     * imageDownloader is used only for the two subscriptions below and is not stored.
     */
    public ActivityFlowViewModel(ActivityRepository activityRepository, DefaultActivityRepository defaultActivityRepository, ImageDownloader imageDownloader, BluetoothDeviceManager bluetoothManager, SosController activityHelper, LiveAudioPreferences sessionManager) {
        this.activityRepository=activityRepository;
        this.defaultActivityRepository = defaultActivityRepository;
        this.bluetoothManager = bluetoothManager;
        this.activityHelper = activityHelper;
        this.sessionManager = sessionManager;
        this.activityData = new ActivityData();

        disposables.c(imageDownloader.getProductSummaries()
                .b(a_2.b())
                .c(new f.b.o0.a_2<List<ProductSummary>>() {
                    @Override
                    public void a(Throwable e) {

                    }

                    @Override
                    public void b(List<ProductSummary> imageProfiles) {
                        activities.a(imageProfiles);
                    }

                    @Override
                    public void a() {

                    }
                }));

        disposables.c(imageDownloader.getDefaultImageUris()
                .b(a_2.b())
                .c(new f.b.o0.a_2<List<Uri>>() {
                    @Override
                    public void a(Throwable e) {

                    }

                    @Override
                    public void b(List<Uri> imageProfiles) {
                        imageUris.a(imageProfiles);
                    }

                    @Override
                    public void a() {

                    }
                }));
    }

    // Posts 0, or the activity count when on the first step and the activity is not exempt.
    private void postValidationResult(final int index, final Activity activity, final r<Integer> result)
    {
        if(activityHelper.isActivityExempt(activity)||index!=0)
        {
            Integer val = 0;
            result.a(val);
        } else {
            result.a(activityHelper.getActivityCount(activity,true));
        }
    }

    /**
     * Returns null instead of throwing for any index outside 0..size-1, including every index
     * before loadFragments has run.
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
     * Result codes: 3 on the first step when the live-audio prompt is neither dismissed nor
     * enabled and force is false. 1 on the first step when Bluetooth is not ready and the position
     * is not exempt. Otherwise postValidationResult decides, after any needed save.
     */
    public LiveData<Integer> validate(final int index, boolean force) {
        final r<Integer> result=new r<>();
        // Checked before the activity is built, so force is the only way past this while the
        // live-audio preferences are unset.
        if(index==0&&!force&&!sessionManager.isLiveAudioDontShowAgain()&&!sessionManager.isLiveAudioEnabled())
        {
            result.b(3);
            return result;
        }
        // Rebuilt on every call from the current activityData, so edits made in any step are
        // included.
        final Activity activity=activityData.buildActivity(Activity.class);

        if(index==0&&!bluetoothManager.isReady()&&!activityHelper.isExemptPosition(position)) {
            result.b(1);
            return result;
        }

        f.b.b_2 completable;

        // A new activity is inserted until loadActivity has been called. After that, an unchanged
        // activity skips the repository and an edited one is updated.
        if(!activityLoaded) {
            completable = activityRepository.insertActivity(activity);
        } else if(activity.equals(selectedActivity)) {
            postValidationResult(index, activity, result);
            return result;
        } else {
            completable = activityRepository.updateActivity(activity);
        }

        // The result is posted only from the completion callback, so it arrives after the insert
        // or update has finished.
        disposables.c(completable
                    .a(a_2.b())
                    .b(new Action() {
                        @Override
                        public void run() {
                            postValidationResult(index, activity, result);
                        }
                    }));
        return result;
    }

    public void setActivityData(ActivityData data) {
        activityData = data;
    }

    /**
     * Marks the flow as editing an existing activity even when loaded is false. With loaded true,
     * it copies each stored field into the shared activityData and keeps the activity for
     * validate's unchanged check.
     */
    public LiveData<Activity> loadActivity(int position, boolean loaded) {
       this.position = position;
        final r<Activity> result=new r<>();
        activityLoaded=true;

        if(loaded) {
            disposables.c(activityRepository.observeActivity(position)
                    .b(a_2.b())
                    .d(new Consumer<Activity>() {
                        @Override
                        public void accept(Activity activity) {
                            // Replaced on every emission, so validate always compares against the
                            // latest stored copy.
                            selectedActivity=activity;
                            ActivityData data=activityData;
                            // The id comes from the position field, not from the stored activity.
                            data.setId(ActivityFlowViewModel.this.position);
                            data.setName(activity.getName());
                            data.setContacts(activity.getContacts());
                            data.setNotes(activity.getNotes());
                            data.setImage(activity.getImage());
                            data.setCheckIn(activity.getCheckIn());
                            data.setCheckInFrequency(activity.getCheckInFrequency());
                            data.setAutoCheckIn(activity.getAutoCheckIn());
                            data.setFallDetection(activity.getFallDetection());
                            data.setMotionDetection(activity.getMotionDetection());
                            data.setNoMotionTime(activity.getNoMotionTime());
                            data.setDescription(activity.getDescription());
                            data.setIcon(activity.getIcon());
                            data.setColor(activity.getColor());
                            data.setStartDate(activity.getStartDate());

                            result.a(activity);
                        }

                    }));
        } else {
            // Without loading, the caller gets an activity built from whatever activityData
            // currently holds.
            result.a(activityData.buildActivity(Activity.class));
        }
        return result;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        disposables.a();
    }

    /**
     * Always false until loadActivity has been called. After that it is true for index 10 once
     * loadFragments has filled the list.
     */
    public boolean isLastFragment(int position) {
        return activityLoaded&&position==fragments.size()-1;
    }

    /**
     * Prefills activityData from the default template at position and records that position as
     * defaultActivityId. Unlike loadActivity, it leaves activityLoaded, the id, contacts, notes
     * and start date untouched.
     */
    public LiveData<Activity> loadDefaultActivity(final int position, boolean loaded) {
        final r<Activity> result=new r<>();

        if(loaded) {
            disposables.c(defaultActivityRepository.getDefaultActivity(position)
                    .b(a_2.b())
                    .d(new Consumer<DefaultActivity>() {
                        @Override
                        public void accept(DefaultActivity defaultActivity) {
                            ActivityData data=activityData;
                            data.setName(defaultActivity.getName());
                            data.setCheckInFrequency(defaultActivity.getCheckInFrequency());
                            data.setImage(defaultActivity.getImage());
                            data.setCheckIn(defaultActivity.getCheckIn());
                            data.setAutoCheckIn(defaultActivity.getAutoCheckIn());
                            data.setFallDetection(defaultActivity.getFallDetection());
                            data.setColor(defaultActivity.getColor());
                            data.setDescription(defaultActivity.getDescription());
                            data.setIcon(defaultActivity.getIcon());
                            data.setMotionDetection(defaultActivity.getMotionDetection());
                            data.setNoMotionTime(defaultActivity.getNoMotionTime());
                            data.setDefaultActivityId(Integer.valueOf(position));

                            result.a(activityData.buildActivity(Activity.class));
                        }
                    }));
        } else {
            result.a(activityData.buildActivity(Activity.class));
        }
        return result;
    }

    /**
     * Once set, later validate calls on the first step no longer return 3 for the live-audio
     * prompt.
     */
    public void endSession() {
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
     * Builds the eleven steps only once. Later calls keep the same fragment instances, so indexes
     * 0 to 10 stay stable for getFragment, validate and isLastFragment.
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
