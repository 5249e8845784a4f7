/*
 * Exposes a user profile and a list of FirmwareRecord items as LiveData fed by repository streams
 * subscribed in the constructor, and offers one-off calls to load a single record, delete one, and
 * get a count from DfuUpdateManager.checkForUpdate. All work runs on the io scheduler and reaches
 * observers through postValue. Every subscription goes into one CompositeDisposable that onCleared
 * clears, which stops the streams and drops pending one-off results.
 */
package app.account.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import app.auth.FirmwareRecord;
import app.auth.UserProfile;
import app.account.DfuUpdateManager;
import app.account.ReadingRepository;
import app.account.UserProfileRepository;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ItemViewModel extends ViewModel {
    private ReadingRepository itemRepository;
    private DfuUpdateManager itemCounter;
    private MutableLiveData<UserProfile> profile = new MutableLiveData<>();
    private MutableLiveData<List<FirmwareRecord>> items = new MutableLiveData<>();
    /**
     * Shared by every loadItem call: each call returns this same LiveData, so a later load
     * replaces the earlier record for all observers.
     */
    private MutableLiveData<FirmwareRecord> selectedItem = new MutableLiveData<>();

    private CompositeDisposable disposables = new CompositeDisposable();

    public ItemViewModel(UserProfileRepository profileRepository, ReadingRepository itemRepository, DfuUpdateManager itemCounter) {
        this.itemRepository = itemRepository;
        this.itemCounter = itemCounter;

        // Forward repository updates into the LiveData fields
        disposables.add(profileRepository.observeProfile()
                .subscribeOn(Schedulers.io())
                .subscribeWith(new io.reactivex.subscribers.DisposableSubscriber<UserProfile>() {
                    @Override
                    public void onNext(UserProfile userProfile) {
                        profile.postValue(userProfile);
                    }

                    // Stream errors are swallowed: profile keeps its last posted value and gets no
                    // further updates from this subscription.
                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {}
                }));

        disposables.add(this.itemRepository.observeReadings()
                .subscribeOn(Schedulers.io())
                .subscribeWith(new io.reactivex.subscribers.DisposableSubscriber<List<FirmwareRecord>>() {
                    @Override
                    public void onNext(List<FirmwareRecord> itemsList) {
                        items.postValue(itemsList);
                    }

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {}
                }));
    }

    /**
     * Starts a lookup by id and returns selectedItem at once; the found record is posted later,
     * and a failed lookup posts nothing, leaving any earlier record in place.
     */
    public LiveData<FirmwareRecord> loadItem(int id) {
        disposables.add(itemRepository.getReadingById(id)
            .subscribeOn(Schedulers.io())
            .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<FirmwareRecord>() {
                @Override
                public void onSuccess(FirmwareRecord item) {
                    selectedItem.postValue(item);
                }

                @Override
                public void onError(Throwable e) {}
            }));

        return selectedItem;
    }

    /**
     * Returns before deleteReading completes and reports nothing back to the caller.
     */
    public void forgetItem(FirmwareRecord item) {
        disposables.add(itemRepository.deleteReading(item)
            .subscribeOn(Schedulers.io())
            .subscribe());
    }

    /**
     * Returns a new LiveData per call that holds the Integer emitted by checkForUpdate for
     * startDate and stays empty until then.
     */
    public LiveData<Integer> countItems(String startDate) {
        final MutableLiveData<Integer> result = new MutableLiveData<>();

        disposables.add(itemCounter.checkForUpdate(startDate)
            .subscribeOn(Schedulers.io())
            .subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer count) {
                    result.postValue(count);
                }
            }));

        return result;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposes the constructor's streams together with any lookups, deletes and counts still
        // running.
        disposables.clear();
    }

    public LiveData<UserProfile> getProfile() {
        return profile;
    }

    public LiveData<List<FirmwareRecord>> getItems() {
        return items;
    }
}
