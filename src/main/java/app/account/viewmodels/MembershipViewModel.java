/*
 * Keeps three LiveData fields in step with repository streams started in the constructor: the user
 * profile, the health profile and the emergency contact list. It also deletes a contact, asks
 * whether a contact is the only one for the active activity, and reports whether a session is
 * active from ServiceController's selected value. Streams and one-off requests run on the io
 * scheduler, post their results, and share one CompositeDisposable cleared in onCleared.
 */
package app.account.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import app.auth.EmergencyContact;
import app.auth.HealthProfile;
import app.auth.UserProfile;
import app.account.ContactRepository;
import app.account.HealthRepository;
import app.account.UserProfileRepository;
import app.activity.sos.ServiceController;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class MembershipViewModel extends ViewModel {
    private ServiceController authState;
    private ContactRepository membershipRepository;
    private MutableLiveData<UserProfile> profile = new MutableLiveData<>();
    /**
     * Filled from the HealthRepository passed in as contactRepository, not from ContactRepository.
     */
    private MutableLiveData<HealthProfile> accountInfo = new MutableLiveData<>();
    private MutableLiveData<List<EmergencyContact>> memberships = new MutableLiveData<>();

    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Only membershipRepository and authState are kept; the profile and health repositories are
     * used solely to start their streams here.
     */
    public MembershipViewModel(
        UserProfileRepository profileRepository, HealthRepository contactRepository,
        ContactRepository membershipRepository, ServiceController authState) {
        this.membershipRepository = membershipRepository;
        this.authState = authState;

        // Forward repository updates into the LiveData fields
        disposables.add(profileRepository.observeProfile()
            .subscribeOn(Schedulers.io())
            .subscribeWith(new DisposableSubscriber<UserProfile>() {
                @Override
                public void onNext(UserProfile userProfile) {
                    profile.postValue(userProfile);
                }

                // Errors end the stream silently and the field keeps its last value; the same
                // holds for the two streams below.
                @Override
                public void onError(Throwable e) {}

                @Override
                public void onComplete() {}
            }));

        disposables.add(contactRepository.observeHealthProfile()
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

        disposables.add(this.membershipRepository.observeContacts()
            .subscribeOn(Schedulers.io())
            .subscribeWith(new DisposableSubscriber<List<EmergencyContact>>() {
                @Override
                public void onNext(List<EmergencyContact> membershipItems) {
                    memberships.postValue(membershipItems);
                }

                @Override
                public void onError(Throwable e) {}

                @Override
                public void onComplete() {}
            }));
    }

    /**
     * Deletes the given contact in the background; neither completion nor an error is reported
     * back to the caller.
     */
    public void updateMembership(EmergencyContact details) {
        disposables.add(membershipRepository.deleteContact(details)
            .subscribeOn(Schedulers.io())
            .subscribe());
    }

    /**
     * Each call returns a new LiveData that receives the Boolean from
     * isOnlyContactForActiveActivity once it is emitted.
     */
    public LiveData<Boolean> checkMembership(EmergencyContact details) {
        final MutableLiveData<Boolean> result = new MutableLiveData<>();

        disposables.add(membershipRepository.isOnlyContactForActiveActivity(details)
            .subscribeOn(Schedulers.io())
            .subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean result2) {
                    result.postValue(result2);
                }
            }));

        return result;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        disposables.clear();
    }

    public LiveData<UserProfile> getProfile() {
        return profile;
    }

    public LiveData<HealthProfile> getAccountInfo() {
        return accountInfo;
    }

    public LiveData<List<EmergencyContact>> getMemberships() {
        return memberships;
    }

    /**
     * Only selected values 1 and 2 count as an active session; 0 and any other value do not.
     * AuthViewModel.isLoggedIn accepts any non-zero value, so a value of 3 is logged in there but
     * not active here.
     */
    public boolean hasActiveSession() {
        int accountStatus = authState.getSelectedValue();
        return accountStatus == 1 || accountStatus == 2;
    }
}
