/*
 * Holds the emergency contacts list and syncs single contacts. The constructor posts every list
 * that observeContacts emits to one LiveData. loadItem sends one contact to syncContacts on an io
 * thread and returns a new LiveData that receives the ApiResponse. All subscriptions are cleared
 * in onCleared.
 */
package app.account.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.Collections;
import java.util.List;

import app.auth.ApiResponse;
import app.auth.EmergencyContact;
import app.account.ContactRepository;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class ItemListViewModel extends ViewModel {
    private CompositeDisposable disposables = new CompositeDisposable();
    private ContactRepository repository;
    private MutableLiveData<List<EmergencyContact>> items = new MutableLiveData<>();
    public ItemListViewModel(ContactRepository repository) {
        this.repository = repository;
        disposables.add(repository.observeContacts()
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSubscriber<List<EmergencyContact>>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<EmergencyContact> emergencyContacts) {
                        items.postValue(emergencyContacts);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Wraps the contact in a one-element list. Any failure arrives as an ApiResponse built from
     * "NETWORK_ERROR" instead of an error, so observers handle a single type either way.
     */
    public LiveData<ApiResponse> loadItem(EmergencyContact contact) {
        MutableLiveData liveData=new MutableLiveData();
        disposables.add(repository.syncContacts(Collections.singletonList(contact)).
                subscribeOn(Schedulers.io()).subscribeWith(new DisposableSingleObserver<ApiResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        liveData.postValue(new ApiResponse("NETWORK_ERROR"));
                    }

                    @Override
                    public void onSuccess(ApiResponse apiResponse) {
                        liveData.postValue(apiResponse);
                    }
                }));
        return liveData;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops the contacts stream and any sync still running, so no value is posted after the
        // view model is gone.
        disposables.clear();
    }

    public LiveData<List<EmergencyContact>> getItems() {
        return items;
    }
}
