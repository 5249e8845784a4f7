/*
 * Mirrors the user profile and the health profile into LiveData from repository streams started in
 * the constructor. It turns three writes, the avatar upload, the health profile save and the
 * profile update, into LiveData<Boolean> results. All three writes pass through
 * observeCompletable, which subscribes on the io scheduler and posts true on completion or false
 * on error. Every subscription shares one CompositeDisposable that onCleared clears.
 */
package app.account.viewmodels;

import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.auth.HealthProfile;
import app.auth.UserProfile;
import app.account.HealthRepository;
import app.account.UserProfileRepository;
import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class ProfileViewModel extends ViewModel {
    private UserProfileRepository profileRepository;
    private HealthRepository contactRepository;
    /**
     * Filled only from observeProfile; updateProfile does not write here, so this changes only
     * when the repository stream emits again.
     */
    private MutableLiveData<UserProfile> profile = new MutableLiveData<>();
    private MutableLiveData<HealthProfile> accountInfo = new MutableLiveData<>();

    private CompositeDisposable disposables = new CompositeDisposable();

    public ProfileViewModel(UserProfileRepository profileRepository, HealthRepository contactRepository) {
        this.profileRepository = profileRepository;
        this.contactRepository = contactRepository;

        // Forward repository updates into the LiveData fields
        disposables.add(profileRepository.observeProfile()
            .subscribeOn(Schedulers.io())
            .subscribeWith(new DisposableSubscriber<UserProfile>() {
                @Override
                public void onNext(UserProfile userProfile) {
                    profile.postValue(userProfile);
                }

                // Stream errors are ignored; the field keeps its last value and the same holds for
                // the health stream below.
                @Override
                public void onError(Throwable e) {}

                @Override
                public void onComplete() {}
            }));

        disposables.add(this.contactRepository.observeHealthProfile()
            .subscribeOn(Schedulers.io())
            .subscribeWith(new DisposableSubscriber<HealthProfile>() {
                @Override
                public void onNext(HealthProfile accountItems) {
                    accountInfo.postValue(accountItems);
                }

                @Override
                public void onError(Throwable e) {}

                @Override
                public void onComplete() {}
            }));
    }

    /**
     * Subscribes at once, whether or not anything observes the returned LiveData. Each call gets
     * its own LiveData, which receives one value, true on completion or false on any error, unless
     * onCleared disposes the subscription first.
     */
    private LiveData<Boolean> observeCompletable(Completable completable) {
        final MutableLiveData<Boolean> result = new MutableLiveData<>();

        disposables.add(completable
            .subscribeOn(Schedulers.io())
            .subscribe(new Action() {
                @Override
                public void run() {
                    result.postValue(true);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    result.postValue(false);
                }
            }));

        return result;
    }

    /**
     * A failed upload shows up only as false; the error itself is not passed on, and the same
     * applies to the two updates below.
     */
    public LiveData<Boolean> uploadAvatar(Uri imageUri) {
        return observeCompletable(profileRepository.updateAvatar(imageUri));
    }

    public LiveData<Boolean> updateAccountInfo(HealthProfile accountItems) {
        return observeCompletable(contactRepository.saveHealthProfile(accountItems, true));
    }

    public LiveData<Boolean> updateProfile(UserProfile details) {
        return observeCompletable(profileRepository.updateProfile(details, true));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposing drops the results of writes still running, so their LiveData never receive a
        // value.
        disposables.clear();
    }

    public LiveData<UserProfile> getProfile() {
        return profile;
    }

    public LiveData<HealthProfile> getAccountInfo() {
        return accountInfo;
    }
}
