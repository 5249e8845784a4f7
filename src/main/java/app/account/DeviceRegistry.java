/*
 * Handles account sign-in and sign-out against the API. Each login variant sends a DeviceRequest
 * stamped with the device model and the Firebase instance ID. On a successful reply it stores the
 * returned tokens in the session under a numeric auth method code, then queues any stored FCM
 * token for upload again. Logout resets the injected SosController at once but clears the session
 * only when the returned Single is subscribed. Email availability is a direct pass-through to the
 * API.
 */
package app.account;

import android.os.Build;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.concurrent.Callable;

import app.activity.sos.SosController;
import app.api.ApiService;
import app.auth.ApiResponse;
import app.auth.AuthResponse;
import app.auth.DeviceRequest;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

public class DeviceRegistry {

    private ApiService api;
    private AuthSessionManager session;
    /**
     * Used only by logout, which resets it before the session is cleared.
     */
    private SosController deviceInfo;
    /**
     * Supplies the device ID that enrichRequest writes into every outgoing login request.
     */
    private FirebaseInstanceId firebaseInstanceId;

    /**
     * Package-private, so code outside this package builds it through DeviceRegistryFactory.
     */
    DeviceRegistry(ApiService apiService,
                   AuthSessionManager session,
                   FirebaseInstanceId firebaseInstanceId,
                   SosController deviceController) {
        api = apiService;
        this.session = session;
        this.firebaseInstanceId = firebaseInstanceId;
        deviceInfo = deviceController;
    }

    /**
     * Saves tokens only when the response exists, carries results and has a status equal to "OK"
     * exactly; any other reply leaves the session untouched. authMethod is stored with the tokens:
     * login passes 3, loginWithFacebook passes 1 and loginWithGoogle passes 2.
     */
    private void handleResponse(ApiResponse<AuthResponse> response, int authMethod) {
        if(response != null && response.getResults() != null &&
                response.getStatus().equals("OK")) {
            session.saveTokens(response.getResults(), authMethod);
            // Once new tokens are saved, a previously stored FCM token is queued to be sent again;
            // with no stored token nothing is queued.
            String token = session.getFcmToken();
            if(token != null) {
                session.enqueueFcmTokenUpdate(token);
            }
        }
    }

    /**
     * fromCallable defers the logout until subscription and emits true once it returns; if logout
     * throws, the Single errors instead.
     */
    private Single<Boolean> clearSession() {
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                session.logout();
                return true;
            }
        });
    }

    /**
     * Mutates and returns the same object, overwriting any device name or device ID the caller had
     * already set.
     */
    private DeviceRequest enrichRequest(DeviceRequest request) {
        request.setDeviceName(Build.MODEL);
        request.setDeviceId(firebaseInstanceId.getId());
        return request;
    }

    /**
     * Builds a request that holds only the server token, then adds device details; both
     * social-login methods use it.
     */
    private DeviceRequest buildRequest(String token) {
        DeviceRequest.DeviceRequestBuilder builder = new DeviceRequest.DeviceRequestBuilder();
        builder.withServerToken(token);
        DeviceRequest request = builder.build();
        enrichRequest(request);
        return request;
    }


    /**
     * The SosController reset runs as soon as this method is called, even if the returned Single
     * is never subscribed, while the session is cleared only on subscription.
     */
    public Single<Boolean> logout() {
        deviceInfo.reset();
        return clearSession();
    }

    public Single<ApiResponse<HashMap<String, Boolean>>> checkEmailAvailable(String email) {
        return api.checkEmailAvailable(email);
    }

    /**
     * The caller's request is modified in place before it is sent. doOnSuccess saves the tokens
     * before subscribers receive the response; an error from the API skips it and reaches the
     * caller unchanged.
     */
    public Single<ApiResponse<AuthResponse>> login(DeviceRequest request) {
        return api.login(enrichRequest(request))
                .doOnSuccess(
                        new Consumer<ApiResponse<AuthResponse>>() {
                            @Override
                            public void accept(ApiResponse<AuthResponse> response) {
                                handleResponse(response, 3);
                            }
                        }
                );
    }
    /**
     * Same flow as login, starting from a server token instead of a prepared request.
     */
    public Single<ApiResponse<AuthResponse>> loginWithFacebook(String serverToken) {
        return api.loginWithFacebook(buildRequest(serverToken))
                .doOnSuccess(new Consumer<ApiResponse<AuthResponse>>() {
                    @Override
                    public void accept(ApiResponse<AuthResponse> response) {
                        handleResponse(response, 1);
                    }
                });
    }
    public Single<ApiResponse<AuthResponse>> loginWithGoogle(String serverToken) {
        return api.loginWithGoogle(buildRequest(serverToken))
                .doOnSuccess(
                        new Consumer<ApiResponse<AuthResponse>>() {
                            @Override
                            public void accept(ApiResponse<AuthResponse> response) {
                                handleResponse(response, 2);
                            }
                        }
                );
    }
}
