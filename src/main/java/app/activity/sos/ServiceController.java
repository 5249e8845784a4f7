package app.activity.sos;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;

import app.account.AuthSessionManager;
import app.account.DeviceRegistry;
import app.auth.AccessToken;
import app.auth.AuthResponse;

import tended.tended.bluetooth.BluetoothService;

public class ServiceController {

    private Context context;
    private f.b.e0.b_2 disposables = new f.b.e0.b_2();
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
        f.b.o0.a_2<Integer> subject = new f.b.o0.a_2<Integer>() {
            @Override
            public void a() {
            }

            @Override
            public void b(Integer t) {
                loadState();
            }

            @Override
            public void a(Throwable t) {
            }
        };

        store.observeLoginMethod()
                .b(f.b.m0.a_2.b())
                .c(subject);

        disposables.c(subject);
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
        androidx.lifecycle.r<Boolean> result = new androidx.lifecycle.r<>();
        disposables.c(repository.observeState()
                .b(f.b.m0.a_2.b())
                .d(new f.b.g0.f_2<Boolean>() {
                    @Override
                    public void d(Boolean stopped) {
                        if (stopped) {
                            session = null;
                            selectedValue = 0;
                        }
                        result.a(stopped);
                    }
                }));
        Intent intent = new Intent(context, BluetoothService.class);
        intent.setAction("tended.tended.action.stop_service");
        context.stopService(intent);
        return result;
    }
}
