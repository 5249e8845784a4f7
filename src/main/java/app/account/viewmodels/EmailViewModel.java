/*
 * Runs account e-mail and password requests on the io scheduler and reports each outcome as a
 * status string. Each public call creates its own MutableLiveData, posts the server status into it
 * from a background thread and returns it at once, so callers must observe the returned object; no
 * field holds it. All subscriptions go into one CompositeDisposable that onCleared clears. The
 * ServiceController's selected value decides whether verification is needed, and a successful
 * password change passes new auth data to it.
 */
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
 * Account e-mail and password calls. Each returns a new LiveData that receives the response status
 * text.
 */
public class EmailViewModel extends androidx.lifecycle.ViewModel {
    private AccountRepository userRepository;
    private ServiceController appConfig;
    private UserProfileRepository authRepository;
    private io.reactivex.disposables.CompositeDisposable disposables;

    /**
     * Package-private, so outside this package instances come through EmailViewModelFactory.
     */
    EmailViewModel(AccountRepository userRepository, ServiceController appConfig,
                   UserProfileRepository authRepository) {

        this.disposables = new io.reactivex.disposables.CompositeDisposable();
        this.userRepository = userRepository;
        this.appConfig = appConfig;
        this.authRepository = authRepository;
    }

    public LiveData<String> changeEmail(LoginRequest loginRequest) {
        final androidx.lifecycle.MutableLiveData<String> status = new androidx.lifecycle.MutableLiveData<>();

        // flatMapCompletable is used only to post the status as a side effect; the stream then
        // completes without emitting a value.
        disposables.add(authRepository.updateEmail(loginRequest)
                .flatMapCompletable(new io.reactivex.functions.Function<ApiResponse<Object>, io.reactivex.CompletableSource>() {
                    @Override
                    public io.reactivex.CompletableSource apply(ApiResponse<Object> response) {
                        status.postValue(response.getStatus());
                        return io.reactivex.Completable.complete();
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe());

        return status;
    }

    public LiveData<String> changePassword(PasswordChange credentials) {
        final androidx.lifecycle.MutableLiveData<String> status = new androidx.lifecycle.MutableLiveData<>();

        disposables.add(authRepository.changePassword(credentials)
                .flatMapCompletable(new io.reactivex.functions.Function<ApiResponse<AuthResponse>, io.reactivex.CompletableSource>() {
                    @Override
                    public io.reactivex.CompletableSource apply(ApiResponse<AuthResponse> response) {
                        status.postValue(response.getStatus());
                        // Only an OK response that carries results is forwarded to
                        // appConfig.select, paired with the current selected value so the
                        // selection itself stays the same.
                        if (response.getStatus().equals("OK") && response.getResults() != null) {
                            appConfig.select(response.getResults(), appConfig.getSelectedValue());
                        }
                        return io.reactivex.Completable.complete();
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe());

        return status;
    }

    public LiveData<String> checkEmailAvailable(String email) {
        final androidx.lifecycle.MutableLiveData<String> status = new androidx.lifecycle.MutableLiveData<>();

        disposables.add(userRepository.fetchContactStatus(email)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer<ApiResponse<HashMap<String, Boolean>>>() {
                    @Override
                    public void accept(ApiResponse<HashMap<String, Boolean>> response) {
                        // A null response or a null results map is reported as NETWORK_ERROR
                        // instead of the server's status.
                        if (response == null || response.getResults() == null) {
                            status.postValue("NETWORK_ERROR");
                            return;
                        }

                        // USER_DUPLICATE is posted only when status is OK and email_taken is
                        // present and true. For example, OK with email_taken false posts OK, and a
                        // non-OK status is passed through unchanged.
                        if (response.getStatus().equals("OK") &&
                                response.getResults().containsKey("email_taken") &&
                                response.getResults().get("email_taken")) {
                            status.postValue("USER_DUPLICATE");
                        } else {
                            status.postValue(response.getStatus());
                        }
                    }
                }));

        return status;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        disposables.clear();
    }


    public LiveData<String> requestPasswordReset(String email) {
        final androidx.lifecycle.MutableLiveData<String> status = new androidx.lifecycle.MutableLiveData<>();
        disposables.add(authRepository.requestPasswordReset(email)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer<ApiResponse<Object>>() {
                    @Override
                    public void accept(ApiResponse<Object> response) {
                        // Only the response status reaches the caller; the response body is
                        // ignored.
                        status.postValue(response.getStatus());
                    }
                }));
        return status;
    }

    /**
     * Selected values 1 and 2 require verification; all other values, including 0 and 3, do not.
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
