package app.account;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.room.EmptyResultSetException;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.iid.FirebaseInstanceId;

import f.b.b0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.api.ApiService;
import app.auth.ApiResponse;
import app.auth.AuthResponse;
import app.auth.EmergencyContact;
import app.auth.HealthProfile;
import app.auth.RegistrationRequest;
import app.auth.UserProfile;
import app.sync.SyncScheduler;
import app.activity.sos.DateUtils;
import app.activity.sos.ServiceController;
import tended.tended.sync.workers.GetProfileWorker;

/**
 * Handles everything to do with the local UserProfile, including fetching from the server.
 */
public class AccountRepository {

    private Context context;
    private ApiService api;
    private ServiceController sessionStore;
    private WorkManager workManager;
    private UserProfileRepository profileRepository;
    private HealthRepository contactSync;
    private FirebaseInstanceId firebaseInstanceId;
    private ContactRepository contactCreator;
    private LiveAudioPreferences liveAudioPrefs;

    AccountRepository(
            ApiService api, ServiceController sessionStore, WorkManager workManager, FirebaseInstanceId firebaseInstanceId,
            UserProfileRepository profileRepository, HealthRepository contactSync, Context context, ContactRepository contactCreator, LiveAudioPreferences liveAudioPrefsProvider) {

        this.api = api;
        this.sessionStore = sessionStore;
        this.workManager = workManager;
        this.firebaseInstanceId = firebaseInstanceId;
        this.profileRepository = profileRepository;
        this.contactSync = contactSync;
        this.context = context;
        this.contactCreator = contactCreator;
        this.liveAudioPrefs = liveAudioPrefsProvider;
    }

    /**
     * Null health info means no health update is made.
     */
    private f.b.b_2 syncContacts(HealthProfile healthInfo) {
        return healthInfo != null
                ? contactSync.updateHealthProfile(healthInfo, false)
                : f.b.b_2.f();
    }

    private f.b.b_2 saveProfile(UserProfile up) {
        return this.profileRepository.updateProfile(up, false);
    }

    /**
     * With no stored profile (null, or equal to a fresh UserProfile), a new one is built from the
     * request. Its birthday is parsed by DateUtils, and the picture uri goes into the
     * session-token field. Otherwise only non-null sex and birthday are copied, with birthday as
     * the raw string. Name, email and avatar are kept.
     */
    private UserProfile mergeProfile(UserProfile profile, RegistrationRequest registrationRequest) {
        if(profile == null || profile.equals(new UserProfile())) {
            profile = new UserProfile();
            profile.setFirstName(registrationRequest.getFirstName());
            profile.setLastName(registrationRequest.getLastName());
            profile.setEmail(registrationRequest.getEmail());
            profile.setBirthday(DateUtils.parseIsoDate(registrationRequest.getBirthday(), context), context);
            profile.setSex(registrationRequest.getSex());

            if (registrationRequest.getPictureUri() != null) {
                profile.setSessionToken(registrationRequest.getPictureUri().toString());
            }
        }
        else {
            if(registrationRequest.getSex() != null) {
                profile.setSex(registrationRequest.getSex());
            }

            if(registrationRequest.getBirthday() != null) {
                profile.setBirthday(registrationRequest.getBirthday());
            }
        }

        return profile;
    }

    private RegistrationRequest prepareProfileUpdate(UserProfile profile, RegistrationRequest origRequest) {
        if (profile == null) {
            profile = new UserProfile();
        }

        // A value of "u" is treated the same as a missing one and taken from origRequest.
        if (profile.getSex() == null || profile.getSex().equals("u")) {
            profile.setSex(origRequest.getSex());
        }
        if(profile.getBirthday() == null || profile.getBirthday().equals("u")) {
            profile.setBirthday(origRequest.getBirthday());
        }

        // The result is built from the stored profile. Only the health info comes from
        // origRequest.
        RegistrationRequest requestWithHealth = new RegistrationRequest(profile);
        requestWithHealth.setHealthInfo(origRequest.getHealthInfo());
        origRequest = requestWithHealth;

        return origRequest;
    }

    /**
     * Reads the stored profile. EmptyResultSetException (no row yet) becomes an empty UserProfile
     * so mergeProfile builds a fresh one; any other error is passed on. The merged profile is then
     * inserted with a default avatar if needed, and the health profile is inserted too.
     */
    private f.b.b_2 syncProfileUpdate(RegistrationRequest origRequest) {

        final HealthProfile healthInfo = origRequest.getHealthInfo();

        return this.profileRepository
                .getProfile()
                .f(new f.b.g0.h_2<Throwable, b0<? extends UserProfile>>() {
                    @Override
                    public b0<? extends UserProfile> a(Throwable throwable) {
                        if(throwable instanceof EmptyResultSetException) {
                            return f.b.x.b(new UserProfile());
                        }

                        return f.b.x.b(throwable);
                    }
                })
                .b(new f.b.g0.h_2<UserProfile, f.b.f_2>() {
                            @Override
                            public f.b.f_2 a(UserProfile up) {

                                UserProfile newProfile = mergeProfile(up, origRequest);

                                return f.b.b_2.a(
                                        profileRepository.ensureDefaultAvatar(newProfile, context),
                                        contactSync.insertHealthProfile(healthInfo)
                                );
                            }
                        });
    }

    public f.b.b_2 createContacts(List<EmergencyContact> emergencyContacts) {

        if(emergencyContacts == null) {
            return f.b.b_2.f();
        }

        // Copied, so later changes to the caller's list do not affect this sync.
        ArrayList<EmergencyContact> contactSyncData = new ArrayList<>(emergencyContacts);

        return contactCreator.syncContacts(contactSyncData)
        .b(new f.b.g0.h_2<ApiResponse, f.b.f_2>() {
            @Override
            public f.b.f_2 a(ApiResponse apiResponse) {

                // Any status other than "OK" is turned into a RuntimeException.
                if(apiResponse.getStatus().equals("OK")) {
                    return f.b.b_2.f();
                }

                return f.b.b_2.a(new RuntimeException("Contact creation failed"));
            }
        });
    }

    /**
     * Stores the merged profile locally first, then saves the profile and health info.
     */
    public f.b.b_2 syncAndSaveProfile(RegistrationRequest requestSave, RegistrationRequest requestUpdate) {

        // saveProfile passes opposite=false, so this part only queues the upload. The local row is
        // written only through syncProfileUpdate(requestUpdate).
        f.b.b_2 saveAndSync = f.b.b_2.a(
                saveProfile(requestSave),
                syncContacts(requestSave.getHealthInfo())
        );

        return syncProfileUpdate(requestUpdate).a(saveAndSync);
    }

    public f.b.x<UserProfile> getProfile() {
        return this.profileRepository.getProfile();
    }

    public f.b.x<ApiResponse<HashMap<String, Boolean>>> fetchContactStatus(String emailAddr) {
        return this.api.checkEmailAvailable(emailAddr);
    }

    /**
     * Fills "u" or missing sex and birthday from the request, saves and syncs, and yields true
     * once all of that completes. Having no stored profile is handled the same way as in
     * syncProfileUpdate.
     */
    public f.b.x<Boolean> saveProfileChanges(RegistrationRequest registrationRequest) {
        return getProfile().f(new f.b.g0.h_2<Throwable, b0<? extends UserProfile>>() {
            @Override
            public b0<? extends UserProfile> a(Throwable throwable) {
                if(throwable instanceof EmptyResultSetException) {
                    return f.b.x.b(new UserProfile());
                }

                return f.b.x.b(throwable);
            }
        }).b(new f.b.g0.h_2<UserProfile, f.b.f_2>() {
            @Override
            public f.b.f_2 a(UserProfile up) {

                RegistrationRequest newProfileRequest = prepareProfileUpdate(up, registrationRequest);
                return syncAndSaveProfile(registrationRequest, newProfileRequest);
            }
        }).a(true);
    }

    public f.b.x<Boolean> uploadProfile(final RegistrationRequest registrationRequest) {

        // Device fields and the live-audio setting are set before the sign-up call. The live-audio
        // setting therefore stays changed even when sign-up fails.
        registrationRequest.setDeviceId(firebaseInstanceId.b());
        registrationRequest.setDeviceName(Build.MODEL);

        liveAudioPrefs.setLiveAudioEnabled(registrationRequest.getNotifications());

        return this.api
                .signUp(registrationRequest)
                .a(new f.b.g0.h_2<ApiResponse<AuthResponse>, b0<ApiResponse<AuthResponse>>>() {
                    @Override
                    public b0<ApiResponse<AuthResponse>> a(ApiResponse<AuthResponse> apiResponse) {

                        // Success requires a non-null response, status "OK" and non-null results.
                        // Anything else becomes NetworkErrorException, so a server rejection looks
                        // the same as a network failure.
                        if(apiResponse != null && apiResponse.getStatus().equals("OK") &&
                                apiResponse.getResults() != null) {
                            return f.b.x.b(apiResponse);
                        }

                        return f.b.x.b(new NetworkErrorException());
                    }
                })
                .b(new f.b.g0.h_2<ApiResponse<AuthResponse>, f.b.f_2>() {
                            @Override
                            public f.b.f_2 a(ApiResponse<AuthResponse> apiResponse) {

                                // The auth results are handed to sessionStore with 3 before the
                                // local profile is written.
                                sessionStore.select(apiResponse.getResults(), 3);

                                 return syncProfileUpdate(registrationRequest);
                            }
                        })
                        .a(true);
    }

    /**
     * This is not unique work, so each call adds another fetch. The "tended-sync" tag groups them.
     */
    public void scheduleProfileFetch() {

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(GetProfileWorker.class)
                .setConstraints(SyncScheduler.buildNetworkConstraints())
                .addTag("tended-sync")
                .build();

        this.workManager.enqueue(request);
    }

    public f.b.b_2 updateAvatar(Uri uri) {
        return this.profileRepository.updateAvatar(uri);
    }
}
