/*
 * Drives sign-in for the UI: Facebook token login, Facebook email lookup, Google ID-token login
 * and email/password login each return a fresh LiveData that receives at most one result from a
 * background callback. Network calls go through DeviceRegistry on the io scheduler, and every
 * subscription joins one shared CompositeDisposable that onCleared clears. The two social logins
 * map the server reply to a TaggedItem holding a status, the rejected permissions and a
 * new-account flag. Credentials login maps status strings to an Outcome with a message resource.
 * Small helpers read login state from ServiceController and forward settings and sync calls.
 */
package app.account.viewmodels;

import android.os.Bundle;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth.ApiResponse;
import app.auth.AuthResponse;
import app.auth.DeviceRequest;
import app.auth.Outcome;
import app.auth.TaggedItem;
import app.account.AuthSessionManager;
import app.account.DeviceRegistry;
import app.account.LiveAudioPreferences;
import app.activity.sos.ServiceController;
import app.sync.SyncScheduler;
import app.logging.CrashReporter;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import tended.tended.R;

public class AuthViewModel extends ViewModel {
    private DeviceRegistry accountRepository;
    private ServiceController authState;
    private SyncScheduler sessionStore;
    private AuthSessionManager googleClient;
    private LiveAudioPreferences settingsStore;

    /**
     * Holds every subscription started here so onCleared can cancel them together; a LiveData
     * whose request was still running then never gets a value.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    AuthViewModel(
        DeviceRegistry accountRepository,
        ServiceController authState,
        SyncScheduler sessionStore,
        AuthSessionManager googleClient,
        LiveAudioPreferences settingsStore
    ) {
        this.accountRepository = accountRepository;
        this.authState = authState;
        this.sessionStore = sessionStore;
        this.googleClient = googleClient;
        this.settingsStore = settingsStore;
    }

    /**
     * Turns the email-check response into its email_taken flag. A missing results map or a missing
     * key becomes an error Single, which checkFacebookEmail reports as SERVER_ERROR.
     */
    private Single<Boolean> mapEmailTaken(ApiResponse<HashMap<String, Boolean>> emailResponse) {
        if (emailResponse.getResults() != null && emailResponse.getResults().get("email_taken") != null) {
            return Single.just(emailResponse.getResults().get("email_taken"));
        }

        return Single.error(new RuntimeException("API email could not be retrieved"));
    }

    /**
     * Asks the Facebook SDK to refresh the current token asynchronously and posts a TaggedItem
     * with null permissions and isNew false: TOKEN_REFRESHING on success, TOKEN_INVALID on
     * failure. The refreshed token itself is not passed on to the server from here.
     */
    private void refreshFacebookToken(MutableLiveData<TaggedItem> result) {
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(AccessToken newToken) {
                result.postValue(new TaggedItem("TOKEN_REFRESHING", null, false));
            }

            @Override
            public void OnTokenRefreshFailed(FacebookException exception) {
                result.postValue(new TaggedItem("TOKEN_INVALID", null, false));
            }
        });
    }

    /**
     * Posts one TaggedItem per call. It carries the server status when the token is usable. When
     * profile is null or isExpired() is true, it carries a refresh outcome instead.
     */
    public LiveData<TaggedItem> loginWithFacebookToken(AccessToken profile) {
        // A new LiveData per call, so the result reaches only observers of this call's return
        // value.
        MutableLiveData<TaggedItem> result = new MutableLiveData<>();

        if (profile != null && !profile.isExpired()) {
            String accessToken = profile.getToken();

            // Subscribes on the io scheduler with no observeOn, so the consumer runs off the main
            // thread and must use postValue rather than setValue.
            disposables.add(accountRepository.loginWithFacebook(accessToken)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<ApiResponse<AuthResponse>>() {
                    @Override
                    public void accept(ApiResponse<AuthResponse> authResponse) {
                        String status = authResponse.getStatus();
                        // Defaults kept when the status is not OK or results are absent: an empty
                        // permission list and not a new account.
                        List<String> permissions = new ArrayList<>();
                        boolean isNew = false;

                        if (status.equals("OK") && authResponse.getResults() != null) {
                            permissions = authResponse.getResults().getRejectedPermissions();
                            String type = authResponse.getResults().getType();

                            // An OK reply is downgraded to TOKEN_INVALID unless type, access token
                            // and refresh token are all present, yet permissions and isNew are
                            // still read from the results. Example: OK with type F_CREATE and a
                            // null refresh token gives TaggedItem("TOKEN_INVALID", rejected
                            // permissions, true).
                            if (type == null || authResponse.getResults().getAccessToken() == null || authResponse.getResults().getRefreshToken() == null) {
                                status = "TOKEN_INVALID";
                            }

                            // isNew is set only when type is exactly F_CREATE; any other non-null
                            // type leaves it false.
                            if (type != null && type.equals("F_CREATE")) {
                                isNew = true;
                            }
                        }

                        result.postValue(new TaggedItem(status, permissions, isNew));
                    }
                }));
        } else {
            // No usable token: ask the SDK to refresh it
            refreshFacebookToken(result);
        }

        return result;
    }

    public LiveData<Pair<String, Boolean>> checkFacebookEmail(final LoginResult loginResult) {
        final MutableLiveData<Pair<String, Boolean>> result = new MutableLiveData<>();

        // Requests the user's own Graph object with only the email field. Outcomes: null object
        // gives SERVER_ERROR, no email key gives NO_EMAIL, otherwise the server check gives OK
        // with the taken flag or SERVER_ERROR on failure.
        GraphRequest dataRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {
                    if (object == null) {
                        result.postValue(new Pair<>("SERVER_ERROR", null));
                    } else if (!object.has("email")) {
                        result.postValue(new Pair<>("NO_EMAIL", null));
                    } else {
                        String email = object.getString("email");

                        // The availability check starts inside the Graph callback, so it runs only
                        // after Facebook returns the email; flatMap turns the reply into the
                        // boolean or an error.
                        disposables.add(accountRepository.checkEmailAvailable(email)
                            .flatMap(new Function<ApiResponse<HashMap<String, Boolean>>, SingleSource<Boolean>>() {
                                @Override
                                public SingleSource<Boolean> apply(ApiResponse<HashMap<String, Boolean>> emailResponse) {
                                    return mapEmailTaken(emailResponse);
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean emailTaken) {
                                    result.postValue(new Pair<>("OK", emailTaken));
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    result.postValue(new Pair<>("SERVER_ERROR", null));
                                }
                            }));
                    }
                } catch (JSONException e) {
                    // A JSON read failure is reported to CrashReporter and the caller still
                    // receives SERVER_ERROR, so the observer is not left without a value.
                    CrashReporter.error(new RuntimeException("Error trying to request user email from facebook login result", e));
                    result.postValue(new Pair<>("SERVER_ERROR", null));
                }
            }
        });

        // Limits the Graph request to the email field; the parameters have to be set before
        // executeAsync sends the request.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "email");
        dataRequest.setParameters(parameters);
        dataRequest.executeAsync();

        return result;
    }

    /**
     * Sends the Google ID token to the server and maps the reply exactly as loginWithFacebookToken
     * does, except that G_CREATE marks a new account.
     */
    public LiveData<TaggedItem> loginWithGoogle(Task<GoogleSignInAccount> profile) {
        MutableLiveData<TaggedItem> result = new MutableLiveData<>();

        try {
            // getResult(ApiException.class) throws if sign-in failed; that and any other exception
            // in this block end in SERVER_ERROR.
            String idToken = profile.getResult(ApiException.class).getIdToken();

            if (idToken != null) {
                disposables.add(accountRepository.loginWithGoogle(idToken)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<ApiResponse<AuthResponse>>() {
                        @Override
                        public void accept(ApiResponse<AuthResponse> authResponse) {
                            String status = authResponse.getStatus();
                            List<String> permissions = new ArrayList<>();
                            boolean isNew = false;

                            if (status.equals("OK") && authResponse.getResults() != null) {
                                permissions = authResponse.getResults().getRejectedPermissions();
                                String type = authResponse.getResults().getType();

                                if (type == null || authResponse.getResults().getAccessToken() == null ||
                                    authResponse.getResults().getRefreshToken() == null) {
                                    status = "TOKEN_INVALID";
                                }

                                if (type != null && type.equals("G_CREATE")) {
                                    isNew = true;
                                }
                            }

                            result.postValue(new TaggedItem(status, permissions, isNew));
                        }
                    }));
            } else {
                // A missing ID token is sent down the same SERVER_ERROR path by throwing.
                throw new Exception();
            }
        } catch (Exception e) {
            // This runs on the calling thread before the LiveData is returned, so setValue stores
            // the value at once; setValue requires the main thread.
            result.setValue(new TaggedItem("SERVER_ERROR", null, false));
        }

        return result;
    }

    public LiveData<Outcome> loginWithCredentials(String email, String password) {
        MutableLiveData<Outcome> result = new MutableLiveData<>();

        DeviceRequest.DeviceRequestBuilder builder = new DeviceRequest.DeviceRequestBuilder();
        builder.withEmail(email);
        builder.withPassword(password);
        DeviceRequest userCredentials = builder.build();

        disposables.add(accountRepository.login(userCredentials)
            .subscribeOn(Schedulers.io())
            .subscribe(new Consumer<ApiResponse<AuthResponse>>() {
                @Override
                public void accept(ApiResponse<AuthResponse> authResponse) {
                    // OK succeeds; TOO_MANY_REQUESTS and NETWORK_ERROR get their own messages;
                    // every other status gets the generic login_unsuccessful message.
                    switch (authResponse.getStatus()) {
                        case "OK":
                            result.postValue(new Outcome(true));
                            break;
                        case "TOO_MANY_REQUESTS":
                            result.postValue(new Outcome(false, R.string.error_account_locked_out));
                            break;
                        case "NETWORK_ERROR":
                            result.postValue(new Outcome(false, R.string.error_internet_description));
                            break;
                        default:
                            result.postValue(new Outcome(false, R.string.login_unsuccessful));
                            break;
                    }
                }
            }));

        return result;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // clear() disposes all running requests but leaves the container usable; results still
        // pending are never posted.
        disposables.clear();
    }

    /**
     * Any selected value other than 0 counts as logged in.
     */
    public boolean isLoggedIn() {
        int accountStatus = authState.getSelectedValue();
        return accountStatus != 0;
    }

    /**
     * Reads the same screen-size flag that clearSettings marks.
     */
    public boolean isOnboardingComplete() {
        return settingsStore.isScreenSizeDontShowAgain();
    }

    public void clearSettings() {
        settingsStore.markScreenSizeDontShowAgain();
    }

    public void startSync() {
        sessionStore.startSyncIfNeeded();
        googleClient.ensureFcmToken();
    }
}
