/*
 * Coordinates account sign-up and profile edits between the sign-up API, the local profile store
 * (UserProfileRepository), the health and emergency-contact repositories, and session storage.
 * Sign-up (uploadProfile) calls the API and hands the results to sessionStore. It then runs
 * syncProfileUpdate, which merges the request into the stored profile and inserts it locally.
 * Later edits (saveProfileChanges) load the stored profile and fill its gaps from the request.
 * They then run the same merge-and-insert before queueing the profile upload and the
 * health-profile save. On both paths, an EmptyResultSetException from the store becomes a blank
 * UserProfile; any other error ends the returned stream.
 */
package app.account;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.room.EmptyResultSetException;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.iid.FirebaseInstanceId;

import io.reactivex.SingleSource;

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

    /**
     * Used for date parsing in mergeProfile and for resources when building the default avatar.
     */
    private Context context;
    private ApiService api;
    /**
     * Receives the sign-up results in uploadProfile; nothing else in this class reads it.
     */
    private ServiceController sessionStore;
    private WorkManager workManager;
    private UserProfileRepository profileRepository;
    /**
     * Handles health profiles: saveHealthProfile in syncContacts and initProfile in
     * syncProfileUpdate.
     */
    private HealthRepository contactSync;
    private FirebaseInstanceId firebaseInstanceId;
    /**
     * Sends emergency contacts in createContacts.
     */
    private ContactRepository contactCreator;
    private LiveAudioPreferences liveAudioPrefs;

    /**
     * Package-private; code outside app.account builds it through
     * AccountRepositoryFactory.newInstance.
     */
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
     * Completes at once when there is no health info, so a request without one still lets the
     * merged Completable in syncAndSaveProfile finish.
     */
    private io.reactivex.Completable syncContacts(HealthProfile healthInfo) {
        return healthInfo != null
                ? contactSync.saveHealthProfile(healthInfo, false)
                : io.reactivex.Completable.complete();
    }

    /**
     * Passes false to updateProfile, which then skips the local dao update and only queues the
     * profile_update upload work with this profile as JSON.
     */
    private io.reactivex.Completable saveProfile(UserProfile up) {
        return this.profileRepository.updateProfile(up, false);
    }

    /**
     * With no stored profile (null, or equal to a fresh UserProfile), a new one is built from the
     * request. Its birthday is parsed by DateUtils, and the picture uri goes into avatarUri.
     * Otherwise only non-null sex and birthday are copied, with birthday as the raw string. Name,
     * email and avatar are kept.
     */
    private UserProfile mergeProfile(UserProfile profile, RegistrationRequest registrationRequest) {
        // A fresh UserProfile is what syncProfileUpdate and saveProfileChanges substitute for an
        // empty table, so comparing against one lets that placeholder take the new-profile branch;
        // whether it matches depends on UserProfile.equals.
        if(profile == null || profile.equals(new UserProfile())) {
            profile = new UserProfile();
            profile.setFirstName(registrationRequest.getFirstName());
            profile.setLastName(registrationRequest.getLastName());
            profile.setEmail(registrationRequest.getEmail());
            profile.setBirthday(DateUtils.parseIsoDate(registrationRequest.getBirthday(), context), context);
            profile.setSex(registrationRequest.getSex());

            // Without a picture the avatar stays null, which makes ensureDefaultAvatar fill in the
            // bundled default drawable before the insert.
            if (registrationRequest.getPictureUri() != null) {
                profile.setAvatarUri(registrationRequest.getPictureUri().toString());
            }
        }
        else {
            // Null fields in the request leave the stored values untouched, so a partial edit does
            // not blank them.
            if(registrationRequest.getSex() != null) {
                profile.setSex(registrationRequest.getSex());
            }

            if(registrationRequest.getBirthday() != null) {
                profile.setBirthday(registrationRequest.getBirthday());
            }
        }

        return profile;
    }

    /**
     * Fills the stored profile's sex and birthday from the request when they are null or "u", and
     * otherwise keeps the stored ones. For example, stored sex "u" with request sex "f" gives "f",
     * while stored "m" stays "m" whatever the request says. The passed profile is changed in
     * place; a null one is replaced by a blank UserProfile.
     */
    private RegistrationRequest prepareProfileUpdate(UserProfile profile, RegistrationRequest origRequest) {
        if (profile == null) {
            profile = new UserProfile();
        }

        if (profile.getSex() == null || profile.getSex().equals("u")) {
            profile.setSex(origRequest.getSex());
        }
        if(profile.getBirthday() == null || profile.getBirthday().equals("u")) {
            profile.setBirthday(origRequest.getBirthday());
        }

        // The outgoing request is built from the profile, so only the health info comes from the
        // original request; the reassignment below only changes the local variable.
        RegistrationRequest requestWithHealth = new RegistrationRequest(profile);
        requestWithHealth.setHealthInfo(origRequest.getHealthInfo());
        origRequest = requestWithHealth;

        return origRequest;
    }

    /**
     * Nothing is read or written until the returned Completable is subscribed.
     */
    private io.reactivex.Completable syncProfileUpdate(RegistrationRequest origRequest) {

        // Captured before the chain and passed to initProfile as is, even when null.
        final HealthProfile healthInfo = origRequest.getHealthInfo();

        return this.profileRepository
                .getProfile()
                .onErrorResumeNext(new io.reactivex.functions.Function<Throwable, SingleSource<? extends UserProfile>>() {
                    @Override
                    public SingleSource<? extends UserProfile> apply(Throwable throwable) {
                        // The store reports a missing row as EmptyResultSetException; it becomes a
                        // blank profile so a first sign-up can proceed, while any other failure
                        // stays an error.
                        if(throwable instanceof EmptyResultSetException) {
                            return io.reactivex.Single.just(new UserProfile());
                        }

                        return io.reactivex.Single.error(throwable);
                    }
                })
                .flatMapCompletable(new io.reactivex.functions.Function<UserProfile, io.reactivex.CompletableSource>() {
                            @Override
                            public io.reactivex.CompletableSource apply(UserProfile up) {

                                UserProfile newProfile = mergeProfile(up, origRequest);

                                // mergeArray subscribes both at once, so the local insert and the
                                // health init run in no set order; the result fails if either
                                // fails.
                                return io.reactivex.Completable.mergeArray(
                                        profileRepository.ensureDefaultAvatar(newProfile, context),
                                        contactSync.initProfile(healthInfo)
                                );
                            }
                        });
    }

    /**
     * A null list completes without any call. Otherwise the contacts are copied into a new
     * ArrayList and sent; the result completes only when the status is exactly "OK", and any other
     * status fails with a RuntimeException.
     */
    public io.reactivex.Completable createContacts(List<EmergencyContact> emergencyContacts) {

        if(emergencyContacts == null) {
            return io.reactivex.Completable.complete();
        }

        ArrayList<EmergencyContact> contactSyncData = new ArrayList<>(emergencyContacts);

        return contactCreator.syncContacts(contactSyncData)
        .flatMapCompletable(new io.reactivex.functions.Function<ApiResponse, io.reactivex.CompletableSource>() {
            @Override
            public io.reactivex.CompletableSource apply(ApiResponse apiResponse) {

                if(apiResponse.getStatus().equals("OK")) {
                    return io.reactivex.Completable.complete();
                }

                return io.reactivex.Completable.error(new RuntimeException("Contact creation failed"));
            }
        });
    }

    /**
     * Stores the merged profile locally first, then saves the profile and health info.
     */
    public io.reactivex.Completable syncAndSaveProfile(RegistrationRequest requestSave, RegistrationRequest requestUpdate) {

        // Built here but subscribed only after syncProfileUpdate completes, because andThen defers
        // it; if the merge-and-insert fails, these saves do not run.
        io.reactivex.Completable saveAndSync = io.reactivex.Completable.mergeArray(
                saveProfile(requestSave),
                syncContacts(requestSave.getHealthInfo())
        );

        return syncProfileUpdate(requestUpdate).andThen(saveAndSync);
    }

    /**
     * Straight from the local store; callers in this class treat an EmptyResultSetException from
     * it as no saved profile.
     */
    public io.reactivex.Single<UserProfile> getProfile() {
        return this.profileRepository.getProfile();
    }

    /**
     * Delegates to api.checkEmailAvailable with the given address; the map in the response comes
     * straight from the server.
     */
    public io.reactivex.Single<ApiResponse<HashMap<String, Boolean>>> fetchContactStatus(String emailAddr) {
        return this.api.checkEmailAvailable(emailAddr);
    }

    /**
     * Emits true once the whole chain completes; failures arrive as an error, never as false. The
     * original request is the one uploaded and saved, while the gap-filled one from
     * prepareProfileUpdate is merged locally.
     */
    public io.reactivex.Single<Boolean> saveProfileChanges(RegistrationRequest registrationRequest) {
        return getProfile().onErrorResumeNext(new io.reactivex.functions.Function<Throwable, SingleSource<? extends UserProfile>>() {
            @Override
            public SingleSource<? extends UserProfile> apply(Throwable throwable) {
                if(throwable instanceof EmptyResultSetException) {
                    return io.reactivex.Single.just(new UserProfile());
                }

                return io.reactivex.Single.error(throwable);
            }
        }).flatMapCompletable(new io.reactivex.functions.Function<UserProfile, io.reactivex.CompletableSource>() {
            @Override
            public io.reactivex.CompletableSource apply(UserProfile up) {

                RegistrationRequest newProfileRequest = prepareProfileUpdate(up, registrationRequest);
                return syncAndSaveProfile(registrationRequest, newProfileRequest);
            }
        }).toSingleDefault(true);
    }

    public io.reactivex.Single<Boolean> uploadProfile(final RegistrationRequest registrationRequest) {

        // Device id and model are written into the caller's request object before it is sent.
        registrationRequest.setDeviceId(firebaseInstanceId.getId());
        registrationRequest.setDeviceName(Build.MODEL);

        // The live-audio setting follows the notifications choice and is set before the network
        // call, so it stays set even if sign-up fails.
        liveAudioPrefs.setLiveAudioEnabled(registrationRequest.getNotifications());

        return this.api
                .signUp(registrationRequest)
                .flatMap(new io.reactivex.functions.Function<ApiResponse<AuthResponse>, SingleSource<ApiResponse<AuthResponse>>>() {
                    @Override
                    public SingleSource<ApiResponse<AuthResponse>> apply(ApiResponse<AuthResponse> apiResponse) {

                        // A null response, a status other than "OK" or missing results all become
                        // NetworkErrorException, so the next step can rely on non-null results.
                        if(apiResponse != null && apiResponse.getStatus().equals("OK") &&
                                apiResponse.getResults() != null) {
                            return io.reactivex.Single.just(apiResponse);
                        }

                        return io.reactivex.Single.error(new NetworkErrorException());
                    }
                })
                .flatMapCompletable(new io.reactivex.functions.Function<ApiResponse<AuthResponse>, io.reactivex.CompletableSource>() {
                            @Override
                            public io.reactivex.CompletableSource apply(ApiResponse<AuthResponse> apiResponse) {

                                // The session gets the results before the local profile is
                                // written; if syncProfileUpdate later fails, this step has already
                                // happened.
                                sessionStore.select(apiResponse.getResults(), 3);

                                 return syncProfileUpdate(registrationRequest);
                            }
                        })
                        .toSingleDefault(true);
    }

    /**
     * Uses plain enqueue rather than unique work, so each call adds another fetch; it runs only
     * once the network constraints are met and carries the tended-sync tag.
     */
    public void scheduleProfileFetch() {

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(GetProfileWorker.class)
                .setConstraints(SyncScheduler.buildNetworkConstraints())
                .addTag("tended-sync")
                .build();

        this.workManager.enqueue(request);
    }

    /**
     * UserProfileRepository writes the uri into the stored row and then queues the upload.
     */
    public io.reactivex.Completable updateAvatar(Uri uri) {
        return this.profileRepository.updateAvatar(uri);
    }
}
