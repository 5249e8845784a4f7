/*
 * Drives a multi-step sign-up flow. It builds an ordered list of step Fragments, holds the
 * RegistrationRequest.Builder that those steps fill in, and submits the finished request. signUp
 * sends the main registration first, then the avatar and contact requests, and reports a success
 * flag plus the codes of failed follow-up requests through a LiveData; on success it asks
 * SyncScheduler to queue an initial sync. ServiceController's selected value chooses both the step
 * list and the registration endpoint. ensureSignUpState or setSignUpState must supply a builder
 * before setupFragments restores a birthday or signUp runs.
 */
package app.account.viewmodels;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import app.account.AccountRepository;
import app.activity.sos.DateUtils;
import app.activity.sos.ServiceController;
import app.auth.HealthProfile;
import app.auth.RegistrationRequest;
import app.logging.CrashReporter;
import app.signup.BloodTypeFragment;
import app.signup.DateOfBirthFragment;
import app.signup.EmergencyContactListFragment;
import app.signup.HeightFragment;
import app.signup.MedicalConditionsFragment;
import app.signup.MedicationAllergiesFragment;
import app.signup.MicPermissionFragment;
import app.signup.SexFragment;
import app.signup.SignupAvatarFragment;
import app.signup.SignupBasicDetailsFragment;
import app.signup.SignupTermsFragment;
import app.signup.WeightFragment;
import app.sync.SyncScheduler;

public class SignUpViewModel extends androidx.lifecycle.ViewModel {
    /**
     * Used only to queue the initial sync after a successful sign-up.
     */
    private SyncScheduler router;
    private AccountRepository userRepository;
    /**
     * Filled once by setupFragments and indexed by page position; nothing here clears it, so later
     * setup calls keep the first list.
     */
    private ArrayList<Fragment> fragments;
    private ServiceController appConfig;
    /**
     * Used only to format a restored birthday as an ISO date.
     */
    private Context context;
    private io.reactivex.disposables.CompositeDisposable disposables;
    private RegistrationRequest.Builder signUpState;

    public SignUpViewModel(AccountRepository userRepository, ServiceController appConfig,
                           SyncScheduler router, Context context) {

        fragments = new ArrayList<>();
        disposables = new io.reactivex.disposables.CompositeDisposable();
        this.userRepository = userRepository;
        this.appConfig = appConfig;
        this.router = router;
        this.context = context;
    }

    // Runs the picture and settings requests; collects the codes of the ones that failed (1 = picture, 0 = settings)
    private io.reactivex.Single<ArrayList<Integer>> submitAllRequests(RegistrationRequest request) {
        // Shared by both error handlers and returned as the Single's value. andThen runs the two
        // requests one after the other, so the list is not written by both at once. If only the
        // avatar upload fails the result is [1]; if both fail it is [1, 0].
        final ArrayList<Integer> failedRequests = new ArrayList<>();

        io.reactivex.Completable pictureRequest = userRepository.updateAvatar(request.getPictureUri())
                .onErrorResumeNext(new io.reactivex.functions.Function<Throwable, io.reactivex.CompletableSource>() {
                    @Override
                    public io.reactivex.CompletableSource apply(Throwable throwable) {
                        failedRequests.add(1);
                        return io.reactivex.Completable.complete();
                    }
                });

        io.reactivex.Completable settingsRequest = userRepository.createContacts(request.getSettings())
                .onErrorResumeNext(new io.reactivex.functions.Function<Throwable, io.reactivex.CompletableSource>() {
                    @Override
                    public io.reactivex.CompletableSource apply(Throwable throwable) {
                        failedRequests.add(0);
                        return io.reactivex.Completable.complete();
                    }
                });

        // Each error is turned into completion, so the settings request runs even after a failed
        // picture upload, and errors from either request never fail the combined Single.
        return pictureRequest.andThen(settingsRequest)
                .toSingle(new Callable<ArrayList<Integer>>() {
                    @Override
                    public ArrayList<Integer> call() {
                        return failedRequests;
                    }
                });
    }

    /**
     * Selected value 0 registers through uploadProfile. Every other value uses saveProfileChanges.
     */
    private io.reactivex.Single<Boolean> submitRequest(RegistrationRequest request) {
        switch (appConfig.getSelectedValue()) {
            case 0:
                return userRepository.uploadProfile(request);
            default:
                return userRepository.saveProfileChanges(request);
        }
    }

    private void goToNext() {
        router.enqueueInitialSync();
    }

    /**
     * Returns null instead of throwing for a position outside the list, including negative
     * positions and, for example, position 12 when only 12 steps exist (indices 0 to 11).
     */
    public Fragment getFragment(int position) {
        try {
            return fragments.get(position);
        } catch (IndexOutOfBoundsException ei) {
            return null;
        }
    }

    public void setupFragments(List<String> missingFields, Bundle savedState) {
        // This guard makes a second call, such as after a configuration change, keep the existing
        // Fragment instances instead of adding duplicates.
        if (fragments.isEmpty()) {
            // Social sign-up (selected values 0 and 3) always gets the basic details, birth date,
            // sex and avatar steps, and ignores missingFields.
            if (isSocialSignUp()) {
                fragments.add(new SignupBasicDetailsFragment());
                fragments.add(new DateOfBirthFragment());
                fragments.add(new SexFragment());
                fragments.add(new SignupAvatarFragment());
            } else if (missingFields != null && !missingFields.isEmpty()) {
                Date userDob = null;

                if (savedState != null) {
                    // A birthday saved in the Bundle under user_dob_bundle means the user already
                    // answered, so the date step is skipped and the value is written back into the
                    // builder.
                    userDob = (Date) savedState.getSerializable("user_dob_bundle");
                }

                if (missingFields.contains("birthday") && userDob == null) {
                    fragments.add(new DateOfBirthFragment());
                }

                if (userDob != null) {
                    String isofixedDob = DateUtils.formatIsoDate(userDob, context);
                    signUpState.setBirthday(isofixedDob);
                }

                if (missingFields.contains("gender")) {
                    fragments.add(new SexFragment());
                }
            }

            // These eight steps follow in every case, so the count is 12 for social sign-up and 8
            // to 10 otherwise.
            fragments.add(new HeightFragment());
            fragments.add(new WeightFragment());
            fragments.add(new MedicalConditionsFragment());
            fragments.add(new MedicationAllergiesFragment());
            fragments.add(new BloodTypeFragment());
            fragments.add(new MicPermissionFragment());
            fragments.add(new SignupTermsFragment());
            fragments.add(new EmergencyContactListFragment());
        }

        // This sits outside the fragments.isEmpty guard, so every non-social setup call schedules
        // another profile fetch.
        if (!isSocialSignUp()) {
            userRepository.scheduleProfileFetch();
        }
    }

    public int getFragmentCount() {
        return fragments.size();
    }

    public RegistrationRequest.Builder getSignUpState() {
        return signUpState;
    }

    public void setSignUpState(RegistrationRequest.Builder signUpState) {
        this.signUpState = signUpState;
    }

    /**
     * Creates a builder only if none exists, so a builder passed to setSignUpState is kept.
     */
    public void ensureSignUpState() {
        if (signUpState == null) {
            signUpState = new RegistrationRequest.Builder();
        }
    }

    /**
     * Values 0 and 3 count as social sign-up. Value 0 also routes registration to uploadProfile.
     */
    public boolean isSocialSignUp() {
        switch (appConfig.getSelectedValue()) {
            case 0:
            case 3:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        disposables.clear();
    }

    public LiveData<Pair<Boolean, ArrayList<Integer>>> signUp() {
        final androidx.lifecycle.MutableLiveData<Pair<Boolean, ArrayList<Integer>>> result = new androidx.lifecycle.MutableLiveData<>();
        HealthProfile healthInfo = signUpState.getHealthInfo();

        // A health profile equal to a default HealthProfile is treated as unanswered and dropped,
        // so the request carries null instead of empty health data.
        if (healthInfo != null && healthInfo.equals(new HealthProfile())) {
            signUpState.setHealthInfo(null);
        }

        // Built once and reused by both the registration call and the follow-up requests.
        final RegistrationRequest request = signUpState.build();
        io.reactivex.Single<ArrayList<Integer>> signUpRequest =
                submitRequest(request)
                        .flatMap(new io.reactivex.functions.Function<Boolean, io.reactivex.SingleSource<Boolean>>() {
                            @Override
                            public io.reactivex.SingleSource<Boolean> apply (Boolean succeeded) {
                                // A false result posts a failure pair, then raises an error so the
                                // chain stops before the follow-up requests run; onError then
                                // posts another false pair with an empty list.
                                if (!succeeded) {
                                    result.postValue(new Pair(false, new ArrayList<Integer>()));
                                    return io.reactivex.Single.error(new RuntimeException("Sign-up Request Failed"));
                                }
                                return io.reactivex.Single.just(succeeded);
                            }
                        })
                        .flatMap(new io.reactivex.functions.Function<Boolean, io.reactivex.Single<ArrayList<Integer>>>() {
                            @Override
                            public io.reactivex.Single<ArrayList<Integer>> apply(Boolean aBoolean) {
                                return submitAllRequests(request);
                            }
                        })
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io());
        io.reactivex.observers.DisposableSingleObserver<ArrayList<Integer>> observer = new io.reactivex.observers.DisposableSingleObserver<ArrayList<Integer>>() {
                            @Override
                            public void onSuccess(ArrayList<Integer> failedRequests) {
                                // true together with failure codes means the account was
                                // registered even though some follow-ups failed; for example
                                // (true, [0]) means only the contacts request failed. goToNext
                                // then queues the initial sync.
                                result.postValue(new Pair(true, failedRequests));
                                goToNext();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // Any error, whether from the registration call or the error
                                // raised above, reports (false, []) and is sent to CrashReporter,
                                // wrapped with a message.
                                result.postValue(new Pair(false, new ArrayList<Integer>()));
                                CrashReporter.error(new RuntimeException(
                                        "Error occurred when attempting to finish signing up",
                                         throwable));
                            }
                        };
        signUpRequest.subscribe(observer);
        // Kept in disposables so onCleared cancels a sign-up that is still running when the
        // ViewModel is discarded.
        disposables.add(observer);
        return result;
    }
}
