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
import f.b.x;
import f.b.g0.f_2;

public class DeviceRegistry {

    private ApiService api;
    private AuthSessionManager session;
    private SosController deviceInfo;
    private FirebaseInstanceId firebaseInstanceId;

    DeviceRegistry(ApiService apiService,
                   AuthSessionManager session,
                   FirebaseInstanceId firebaseInstanceId,
                   SosController deviceController) {
        api = apiService;
        this.session = session;
        this.firebaseInstanceId = firebaseInstanceId;
        deviceInfo = deviceController;
    }

    private void handleResponse(ApiResponse<AuthResponse> response, int authMethod) {
        if(response != null && response.getResults() != null &&
                response.getStatus().equals("OK")) {
            session.saveTokens(response.getResults(), authMethod);
            String token = session.getFcmToken();
            if(token != null) {
                session.enqueueFcmTokenUpdate(token);
            }
        }
    }

    private x<Boolean> clearSession() {
        return x.c(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                session.logout();
                return true;
            }
        });
    }

    private DeviceRequest enrichRequest(DeviceRequest request) {
        request.setDeviceName(Build.MODEL);
        request.setDeviceId(firebaseInstanceId.b());
        return request;
    }

    private DeviceRequest buildRequest(String token) {
        DeviceRequest.DeviceRequestBuilder builder = new DeviceRequest.DeviceRequestBuilder();
        builder.withServerToken(token);
        DeviceRequest request = builder.build();
        enrichRequest(request);
        return request;
    }


    public x<Boolean> logout() {
        deviceInfo.reset();
        return clearSession();
    }

    public x<ApiResponse<HashMap<String, Boolean>>> checkEmailAvailable(String email) {
        return api.checkEmailAvailable(email);
    }

    public x<ApiResponse<AuthResponse>> login(DeviceRequest request) {
        return api.login(enrichRequest(request))
                .c(
                        new f_2<ApiResponse<AuthResponse>>() {
                            @Override
                            public void d(ApiResponse<AuthResponse> response) {
                                handleResponse(response, 3);
                            }
                        }
                );
    }
    public x<ApiResponse<AuthResponse>> loginWithFacebook(String serverToken) {
        return api.loginWithFacebook(buildRequest(serverToken))
                .c(new f_2<ApiResponse<AuthResponse>>() {
                    @Override
                    public void d(ApiResponse<AuthResponse> response) {
                        handleResponse(response, 1);
                    }
                });
    }
    public x<ApiResponse<AuthResponse>> loginWithGoogle(String serverToken) {
        return api.loginWithGoogle(buildRequest(serverToken))
                .c(
                        new f_2<ApiResponse<AuthResponse>>() {
                            @Override
                            public void d(ApiResponse<AuthResponse> response) {
                                handleResponse(response, 2);
                            }
                        }
                );
    }
}
