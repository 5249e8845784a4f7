package app.api;

import java.util.HashMap;
import java.util.List;

import app.auth.ActivationLocation;
import app.auth.ActivityStatus;
import app.auth.ApiResponse;
import app.auth.AuthResponse;
import app.auth.DeviceRequest;
import app.auth.EmergencyContact;
import app.auth.FirmwareKey;
import app.auth.HealthProfile;
import app.auth.LoginRequest;
import app.auth.PasswordChange;
import app.auth.ProductSummary;
import app.auth.RegistrationRequest;
import app.auth.UpdateCheck;
import app.auth.UserProfile;
import io.reactivex.Single;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import tended.tended.pojos.activities.Activity;
import tended.tended.pojos.activities.BaseActivity;
import tended.tended.pojos.activities.BaseDefaultActivity;

/**
 * The backend's HTTP API. Every reply is an envelope {"status": ..., "results": ...}; the call
 * adapter turns failures into envelopes too, so callers only branch on the status.
 */
public interface ApiService {

    @POST("auth/signup")
    Single<ApiResponse<AuthResponse>> signUp(@Body RegistrationRequest request);

    @GET("auth/email")
    Single<ApiResponse<HashMap<String, Boolean>>> checkEmailAvailable(@Query("email") String email);

    @POST("auth/login")
    Single<ApiResponse<AuthResponse>> login(@Body DeviceRequest request);

    @POST("auth/facebook")
    Single<ApiResponse<AuthResponse>> loginWithFacebook(@Body DeviceRequest request);

    @POST("auth/google")
    Single<ApiResponse<AuthResponse>> loginWithGoogle(@Body DeviceRequest request);

    @POST("auth/refresh")
    Single<ApiResponse<AuthResponse>> refreshToken(@Body HashMap<String, String> request);

    @POST("auth/reset")
    Single<ApiResponse<Object>> requestPasswordReset(@Body HashMap<String, String> request);

    @PUT("account/email")
    Single<ApiResponse<Object>> updateEmail(@Body LoginRequest request);

    @PUT("account/password")
    Single<ApiResponse<AuthResponse>> changePassword(@Body PasswordChange request);

    @PUT("account/fcm_token")
    Single<ApiResponse<Object>> registerFcmToken(@Body String token);

    @POST("account/voice_token")
    Single<ApiResponse<HashMap<String, String>>> getVoiceToken(@Body HashMap<String, String> request);

    @GET("profile")
    Single<ApiResponse<UserProfile>> getProfile();

    @PUT("profile")
    Single<ApiResponse<Object>> updateProfile(@Body UserProfile profile);

    @PUT("profile/avatar")
    Single<ApiResponse<HashMap<String, String>>> uploadAvatar(@Header("Content-Type") String contentType,
                                                             @Header("Content-Length") long contentLength,
                                                             @Body RequestBody image);

    @GET("health")
    Single<ApiResponse<HealthProfile>> getHealth();

    @PUT("health")
    Single<ApiResponse<Object>> updateHealth(@Body HealthProfile health);

    @POST("contacts")
    Single<ApiResponse<HashMap<String, List<Integer>>>> createContacts(@Body HashMap<String, List<EmergencyContact>> contacts);

    @GET("contacts")
    Single<ApiResponse<List<EmergencyContact>>> getContacts();

    @GET("contacts/{id}")
    Single<ApiResponse<EmergencyContact>> getContact(@Path("id") int id);

    @DELETE("contacts/{id}")
    Single<ApiResponse<Object>> deleteContact(@Path("id") int id);

    @POST("activities")
    Single<ApiResponse<HashMap<String, Long>>> createActivity(@Body Activity activity);

    @GET("activities")
    Single<ApiResponse<List<BaseActivity>>> getActivities();

    @GET("activities/{id}")
    Single<ApiResponse<BaseActivity>> getActivity(@Path("id") int id);

    @PUT("activities/{id}")
    Single<ApiResponse<Object>> updateActivity(@Path("id") int id, @Body Activity activity);

    @PUT("activities/{id}/contacts")
    Single<ApiResponse<Object>> addActivityContacts(@Path("id") int id, @Body HashMap<String, Object> contacts);

    @DELETE("activities/{id}")
    Single<ApiResponse<Object>> deleteActivity(@Path("id") int id);

    @PUT("activities/{id}/emergency")
    Single<ApiResponse<Object>> setEmergencyMode(@Path("id") int id, @Body ActivationLocation location);

    @GET("emergency")
    Single<ApiResponse<ActivityStatus>> getEmergencyActivities();

    @GET("defaults")
    Single<ApiResponse<List<BaseDefaultActivity>>> getDefaultActivities();

    @GET("images")
    Single<ApiResponse<List<ProductSummary>>> getMobileImages();

    @POST("firmware/check")
    Single<ApiResponse<UpdateCheck>> sendUpdate(@Body FirmwareKey key);
}
