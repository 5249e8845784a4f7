package app.account.viewmodels;

import androidx.lifecycle.LiveData;

import java.util.HashMap;

import app.account.AccountRepository;
import app.account.UserProfileRepository;
import app.activity.sos.ServiceController;
import app.auth.ApiResponse;
import app.auth.AuthResponse;
import app.auth.LoginRequest;
import app.auth.PasswordChange;

/**
 * Email sign-up and log-in calls. Each returns a new LiveData that receives the response status
 * text.
 */
public class EmailViewModel extends androidx.lifecycle.z {
    private AccountRepository userRepository;
    private ServiceController appConfig;
    private UserProfileRepository authRepository;
    private f.b.e0.b_2 disposables;

    EmailViewModel(AccountRepository userRepository, ServiceController appConfig,
                   UserProfileRepository authRepository) {

        this.disposables = new f.b.e0.b_2();
        this.userRepository = userRepository;
        this.appConfig = appConfig;
        this.authRepository = authRepository;
    }

    /**
     * Only the status is posted. The response results are not used.
     */
    public LiveData<String> registerUser(LoginRequest loginRequest) {
        final androidx.lifecycle.r<String> status = new androidx.lifecycle.r<>();

        disposables.c(authRepository.fetchContacts(loginRequest)
                .b(new f.b.g0.h_2<ApiResponse<Object>, f.b.f_2>() {
                    @Override
                    public f.b.f_2 a(ApiResponse<Object> response) {
                        status.a(response.getStatus());
                        return f.b.b_2.f();
                    }
                })
                .a(f.b.m0.a_2.b()).c());

        return status;
    }

    /**
     * The status is posted before config is updated. On "OK" with results, the results go to
     * appConfig.select along with the current selected value, so that value is kept.
     */
    public LiveData<String> logIn(PasswordChange credentials) {
        final androidx.lifecycle.r<String> status = new androidx.lifecycle.r<>();

        disposables.c(authRepository.fetchUserStats(credentials)
                .b(new f.b.g0.h_2<ApiResponse<AuthResponse>, f.b.f_2>() {
                    @Override
                    public f.b.f_2 a(ApiResponse<AuthResponse> response) {
                        status.a(response.getStatus());
                        if (response.getStatus().equals("OK") && response.getResults() != null) {
                            appConfig.select(response.getResults(), appConfig.getSelectedValue());
                        }
                        return f.b.b_2.f();
                    }
                })
                .a(f.b.m0.a_2.b()).c());

        return status;
    }

    /**
     * A null response or null results posts "NETWORK_ERROR". With "OK", a true "email_taken" entry
     * becomes "USER_DUPLICATE". Any other status is passed through.
     */
    public LiveData<String> checkEmailAvailable(String email) {
        final androidx.lifecycle.r<String> status = new androidx.lifecycle.r<>();

        disposables.c(userRepository.fetchContactStatus(email)
                .b(f.b.m0.a_2.b())
                .d(new f.b.g0.f_2<ApiResponse<HashMap<String, Boolean>>>() {
                    @Override
                    public void d(ApiResponse<HashMap<String, Boolean>> response) {
                        if (response == null || response.getResults() == null) {
                            status.a("NETWORK_ERROR");
                            return;
                        }

                        if (response.getStatus().equals("OK") &&
                                response.getResults().containsKey("email_taken") &&
                                response.getResults().get("email_taken")) {
                            status.a("USER_DUPLICATE");
                        } else {
                            status.a(response.getStatus());
                        }
                    }
                }));

        return status;
    }

    @Override
    protected void b() {
        super.b();
        disposables.a();
    }


    /**
     * Posts only the response status. Results are not read.
     */
    public LiveData<String> requestEmailCode(String email) {
        final androidx.lifecycle.r<String> status = new androidx.lifecycle.r<>();
        disposables.c(authRepository.fetchUserByEmail(email)
                .b(f.b.m0.a_2.b())
                .d(new f.b.g0.f_2<ApiResponse<Object>>() {
                    @Override
                    public void d(ApiResponse<Object> response) {
                        status.a(response.getStatus());
                    }
                }));
        return status;
    }

    /**
     * Only selected values 1 and 2 require verification.
     */
    public boolean needsVerification() {
        switch (appConfig.getSelectedValue()) {
            case 1:
            case 2:
                return true;
            default:
                return false;
        }
    }
}
