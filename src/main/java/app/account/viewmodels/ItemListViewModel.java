package app.account.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.r;

import java.util.Collections;
import java.util.List;

import app.auth.ApiResponse;
import app.auth.EmergencyContact;
import app.account.ContactRepository;
import f.b.m0.a_2;

/**
 * Holds the emergency contact list and syncs single contacts. Every subscription goes into one
 * container, so onCleared releases them all together.
 */
public class ItemListViewModel extends ViewModel {
    private f.b.e0.b_2 disposables = new f.b.e0.b_2();
    private ContactRepository repository;
    private r<List<EmergencyContact>> items = new r<>();
    public ItemListViewModel(ContactRepository repository) {
        this.repository = repository;
        disposables.c(repository.observeContacts()
                .b(a_2.b())
                .c(new f.b.o0.a_2<List<EmergencyContact>>() {
                    @Override
                    public void a(Throwable e) {

                    }

                    @Override
                    public void b(List<EmergencyContact> emergencyContacts) {
                        items.a(emergencyContacts);
                    }

                    @Override
                    public void a() {

                    }
                }));
    }

    /**
     * Syncs one contact by wrapping it in a single-element list. Each call returns its own holder,
     * so a caller only sees the outcome of its own request.
     */
    public LiveData<ApiResponse> loadItem(EmergencyContact contact) {
        r liveData=new r();
        disposables.c(repository.syncContacts(Collections.singletonList(contact)).
                b(a_2.b()).c(new f.b.j0.c_2<ApiResponse>() {
                    @Override
                    public void a(Throwable e) {
                        // A failure is reported as an ApiResponse built from "NETWORK_ERROR", so
                        // observers handle success and failure through one type.
                        liveData.a(new ApiResponse("NETWORK_ERROR"));
                    }

                    @Override
                    public void a(ApiResponse apiResponse) {
                        liveData.a(apiResponse);
                    }
                }));
        return liveData;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        disposables.a();
    }

    public LiveData<List<EmergencyContact>> getItems() {
        return items;
    }
}
