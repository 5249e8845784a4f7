/*
 * Keeps the signed-in session in SharedPreferences: access and refresh tokens with their expiry
 * times, the login method, the FCM token and a marker for a token refresh in progress.
 * refreshTokens posts the refresh token and device id to the auth API and saves the new tokens
 * through saveTokens. It checks that marker first, and a call that finds it gets back a
 * TOKEN_REFRESHING response instead of starting a second request. saveTokens and logout push the
 * login method (0 on logout) to the single emitter captured by observeLoginMethod, so a subscriber
 * must be attached first to see those events. storeFcmToken queues a server update of the FCM
 * token only while the stored login method is neither -1 nor 0.
 */
package app.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import app.auth.AccessToken;
import app.auth.ApiResponse;
import app.auth.AuthResponse;
import app.di.ApiHolder;
import app.sync.SyncScheduler;
import tended.tended.database.TendedDatabase;
import tended.tended.sync.workers.UpdateFcmTokenWorker;
import app.logging.CrashReporter;

public class AuthSessionManager {

    /**
     * Holds tokens, login method, FCM token and the refresh marker; logout clears all of it.
     */
    private SharedPreferences prefs;
    private ApiHolder authApi;
    private TendedDatabase database;
    private SyncScheduler networkConstraints;
    private FirebaseInstanceId firebaseInstanceId;
    private WorkManager workManager;
    private Context context;
    /**
     * Set by the latest subscription to observeLoginMethod; while it is null, login events are
     * dropped.
     */
    private io.reactivex.FlowableEmitter<Integer> loginEvents;

    public AuthSessionManager(
                              SharedPreferences prefs,
                              TendedDatabase database,
                              ApiHolder authApi,
                              SyncScheduler networkConstraints,
                              FirebaseInstanceId firebaseInstanceId,
                              WorkManager workManager,
                              Context context
                              ) {

        this.prefs = prefs;
        this.authApi = authApi;
        this.database = database;
        this.networkConstraints = networkConstraints;
        this.firebaseInstanceId = firebaseInstanceId;
        this.workManager = workManager;
        this.context = context;
    }

    /**
     * Returns null when no token string is stored. A missing expiry reads as 0, the epoch, so such
     * a token counts as expired in isTokenValid.
     */
    private AccessToken readToken(String key, String expiryKey) {

        String jwt = prefs.getString(key, null);
        Date expiryDate = new Date(prefs.getLong(expiryKey,0));

        if(jwt == null) {
            return null;
        }

        return new AccessToken(jwt, expiryDate);
    }

    /**
     * Null removes the marker. commit, unlike apply, blocks until the write is persisted.
     */
    private void saveRefreshStart(Date expiry) {

        SharedPreferences.Editor editor = prefs.edit();

        if(expiry == null) {
            editor.remove("token_refreshing_start");
        }
        else {
            editor.putLong("token_refreshing_start", expiry.getTime());
        }

        editor.commit();
    }

    /**
     * Valid only while now is strictly before the expiry; a null token, or one expiring exactly
     * now, is invalid.
     */
    public static boolean isTokenValid(AccessToken token) {

        if(token == null) {
            return false;
        }

        Date now = new Date();

        return now.before(token.getExpiryDate());
    }

    /**
     * If no FCM token is stored, requests one; the new token is stored and broadcast.
     */
    public void ensureFcmToken() {
        if(getFcmToken() != null) {
            return;
        }

        CrashReporter.error(new RuntimeException("FCM Token was null, manually requesting a refresh"));
        // Only a success listener is attached, so a failed request leaves the token null until
        // this method runs again.
        firebaseInstanceId
                .getInstanceId()
                .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.iid.InstanceIdResult>() {
                    @Override
                    public void onSuccess(com.google.firebase.iid.InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        // storeFcmToken also queues the server update when a user is logged in;
                        // the broadcast then tells local listeners the token changed.
                        storeFcmToken(newToken);
                        Intent intent = new Intent("fcm-token-update");
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                });

    }

    /**
     * Unique work with REPLACE: a newer token cancels a still-pending update, so only the latest
     * token is sent once the network is available.
     */
    void enqueueFcmTokenUpdate(String fcmToken) {

        workManager.enqueueUniqueWork(
                "fcm-worker-update",
                ExistingWorkPolicy.REPLACE,
                new OneTimeWorkRequest.Builder(UpdateFcmTokenWorker.class)
                        .addTag("fcm-worker-update")
                        .setConstraints(SyncScheduler.buildNetworkConstraints())
                        .setInputData(new Data.Builder().putString("key_fcm_token", fcmToken).build())
                        .build()
        );
    }

    /**
     * Writes both tokens, their expiry times in milliseconds and the login method with apply, then
     * emits the login method to the current observer.
     */
    public void saveTokens(AuthResponse authResponse, int loginMethod) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("access_token", authResponse.getAccessToken().getToken());
        editor.putLong("access_token_expiry", authResponse.getAccessToken().getExpiryDate().getTime());
        editor.putString("refresh_token", authResponse.getRefreshToken().getToken());
        editor.putLong("refresh_token_expiry", authResponse.getRefreshToken().getExpiryDate().getTime());
        editor.putInt("login_method", loginMethod);
        editor.apply();

        io.reactivex.Emitter handle = loginEvents;

        if(handle != null) {
            handle.onNext(loginMethod);
        }
    }

    /**
     * Scheduled sync work is cancelled first, then tables and preferences are wiped. The
     * preferences are cleared with commit, so they are gone before the FCM id is deleted and
     * observers receive 0.
     */
    @SuppressLint("ApplySharedPref")
    public void logout() {
        networkConstraints.cancelAll();
        database.clearAllTables();

        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();

        try {
            // deleteInstanceId blocks and may throw IOException; a failure is only reported, and
            // logout still completes.
            firebaseInstanceId.deleteInstanceId();
            CrashReporter.warn("Deleted FCM Instance Id & Token");
        } catch (IOException e) {
            CrashReporter.error(new RuntimeException("Error trying to delete FCM instance ID", e));
        }

        io.reactivex.Emitter handle = loginEvents;

        if(handle != null) {
            handle.onNext(0);
        }
    }

    /**
     * Always stores the token. A login method of -1 (nothing stored, as after logout clears
     * preferences) or 0 skips the server update; any other value, e.g. 3, queues it.
     */
    public void storeFcmToken(String newToken) {
        prefs.edit().putString("tended-fcm-token", newToken).apply();

        int loginMethod = getLoginMethod();
        if(loginMethod != -1 && loginMethod != 0) {
            enqueueFcmTokenUpdate(newToken);
        }
    }

    public AccessToken getAccessToken() {
        return readToken("access_token", "access_token_expiry");
    }

    public int getLoginMethod() {
        return prefs.getInt("login_method", -1);
    }

    public AccessToken getRefreshToken() {

        return readToken("refresh_token", "refresh_token_expiry");
    }

    public String getFcmToken() {
        return prefs.getString("tended-fcm-token", null);
    }

    /**
     * Each subscription replaces loginEvents, so only the latest subscriber receives events, and
     * nothing emitted earlier is replayed. BUFFER holds events the subscriber has not yet
     * requested.
     */
    public io.reactivex.Flowable<Integer> observeLoginMethod() {
        return io.reactivex.Flowable.create(new io.reactivex.FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(io.reactivex.FlowableEmitter<Integer> e) {
                loginEvents = e;
            }
        }, io.reactivex.BackpressureStrategy.BUFFER);
    }

    public boolean isRefreshing() {
        // A refresh that started more than a minute ago is treated as stale and cleared.

        long lastStart = prefs.getLong("token_refreshing_start", -1);
        // -1 means no marker. For example, a marker set 30 seconds ago gives true, while one set
        // 90 seconds ago lies before now minus one minute and is removed, giving false.
        if(lastStart != -1) {

            Calendar previousStart = Calendar.getInstance();
            previousStart.add(Calendar.MINUTE, -1);

            if(new Date(lastStart).before(previousStart.getTime())) {
                saveRefreshStart(null);
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Returns a TOKEN_REFRESHING or NETWORK_ERROR response rather than an error when a refresh is
     * running or no API is available. The marker is written when this method is called, not on
     * subscription, and is cleared when the request succeeds or fails. Tokens are saved only for
     * an OK response with results, and the stored login method is kept.
     */
    public io.reactivex.Single<ApiResponse<AuthResponse>> refreshTokens() {

        if(isRefreshing()) {
            return io.reactivex.Single.just(new ApiResponse<AuthResponse>("TOKEN_REFRESHING"));
        }

        if(this.authApi.getApi() == null) {
            return io.reactivex.Single.just(new ApiResponse<AuthResponse>("NETWORK_ERROR"));
        }

        saveRefreshStart(new Date());

        HashMap<String, String> request = new HashMap<>();
        request.put("refresh_token", getRefreshToken().getToken());
        request.put("device_id", firebaseInstanceId.getId());

        return this.authApi
                .getApi()
                .refreshToken(request).doOnSuccess(new io.reactivex.functions.Consumer<ApiResponse<AuthResponse>>() {
                    @Override
                    public void accept(ApiResponse<AuthResponse> apiResponse) {
                        if (apiResponse != null && apiResponse.getStatus().equals("OK") &&
                                apiResponse.getResults() != null) {

                            saveTokens(apiResponse.getResults(), getLoginMethod());
                        }

                        saveRefreshStart(null);
                    }
                }).doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        saveRefreshStart(null);
                    }
                });
    }
}
