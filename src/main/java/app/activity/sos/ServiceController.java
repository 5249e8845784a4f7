package app.activity.sos;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.account.AuthSessionManager;
import app.account.DeviceRegistry;
import app.auth.AccessToken;
import app.auth.AuthResponse;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import tended.tended.bluetooth.BluetoothService;

public class ServiceController {

    private Context context;
    private CompositeDisposable disposables = new CompositeDisposable();
    private DeviceRegistry repository;
    private AuthSessionManager store;
    private AccessToken session;
    private int selectedValue;

    public ServiceController(
            DeviceRegistry repository,
            AuthSessionManager store,
            Context context) {
        this.repository = repository;
        this.store = store;
        // Reloads state on each login-method emission. Errors and completion are ignored.
        DisposableSubscriber<Integer> subject = new DisposableSubscriber<Integer>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(Integer t) {
                loadState();
            }

            @Override
            public void onError(Throwable t) {
            }
        };

        store.observeLoginMethod()
                .subscribeOn(Schedulers.io())
                .subscribe(subject);

        disposables.add(subject);
        this.context = context;
    }

    /**
     * Returns false, and leaves selectedValue unchanged, when there is no access token or the
     * login method is -1.
     */
    private boolean loadState() {
        AccessToken session = store.getAccessToken();
        int selectedValue = store.getLoginMethod();

        if (session == null || selectedValue == -1) {
            return false;
        }

        this.selectedValue = selectedValue;
        return true;
    }

    public int getSelectedValue() {
        // Falls back to 0 whenever nothing usable is stored.
        if (!loadState()) {
            return 0;
        }
        return selectedValue;
    }

    /**
     * Keeps the value in memory and persists it together with the response tokens.
     */
    public void select(AuthResponse response, int selectedValue) {
        response.getAccessToken();

        this.selectedValue = selectedValue;
        store.saveTokens(response, selectedValue);
    }

    /**
     * A true emission clears the session and resets selectedValue to 0 before the value reaches
     * the LiveData. The stop intent is sent on every call, whatever state is emitted.
     */
    public LiveData<Boolean> observeStopped() {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        disposables.add(repository.logout()
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean stopped) {
                        if (stopped) {
                            session = null;
                            selectedValue = 0;
                        }
                        result.postValue(stopped);
                    }
                }));
        Intent intent = new Intent(context, BluetoothService.class);
        intent.setAction("tended.tended.action.stop_service");
        context.stopService(intent);
        return result;
    }
}
