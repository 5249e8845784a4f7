/*
 * Downloads the user profile and saves it as the single local row with id 1. The avatar is
 * fetched, saved as an image, and its Uri recorded on the profile; any failure in that step keeps
 * the profile without a new avatar Uri. loadProfile then restores the stored birthday when the
 * server sent "u".
 */
package tended.tended.sync.workers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.room.EmptyResultSetException;
import androidx.work.WorkerParameters;

import app.account.UserProfileRepository;
import app.auth.ApiResponse;
import app.auth.UserProfile;
import app.di.AppComponent;

import io.reactivex.SingleSource;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import javax.inject.Inject;

import tended.tended.database.dao.UserDetailsDao;

public class GetProfileWorker extends BaseWorker {

    @Inject
    UserProfileRepository imageStore;
    private UserDetailsDao profileDao;

    public GetProfileWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Merges the stored birthday into the fetched profile and emits the fetched profile. With no
     * stored row (EmptyResultSetException) the profile passes through unchanged, and any other
     * error fails the chain.
     */
    private Single<UserProfile> loadProfile(final UserProfile profile) {
        return profileDao.getUserOnce()
                .flatMap((io.reactivex.functions.Function<UserProfile, SingleSource<UserProfile>>) userProfile -> {
                    if (userProfile != null && userProfile.getBirthday() != null) {
                        // Only the value "u" is replaced, and only when the stored profile has a
                        // birthday.
                        if (profile.getBirthday().equals("u")) {
                            profile.setBirthday(userProfile.getBirthday());
                        }
                    }
                    return Single.just(profile);
                })
                .onErrorResumeNext((io.reactivex.functions.Function<Throwable, SingleSource<? extends UserProfile>>) throwable ->
                        throwable instanceof EmptyResultSetException ? Single.just(profile) :
                                Single.<UserProfile>error(throwable)
                );
    }

    @Override
    void accept(AppComponent component) {
        component.inject(this);
        profileDao = database.settingsDao();
    }

    @SuppressLint("CheckResult")
    @NonNull
    @Override
    public Result doWork() {
        super.doWork();
        api.getProfile()
                .filter(okFilter())
                .toObservable()
                .concatMap((io.reactivex.functions.Function<ApiResponse<UserProfile>, ObservableSource<UserProfile>>) userProfileApiResponse ->
                        imageStore.downloadAvatarBitmap(userProfileApiResponse.getResults().getAvatar())
                                .map((io.reactivex.functions.Function<Bitmap, Uri>) imageStore::saveAvatarBitmap)
                                .map((io.reactivex.functions.Function<Uri, UserProfile>) uri -> {
                                    userProfileApiResponse.getResults().setAvatarUri(uri.toString());
                                    return userProfileApiResponse.getResults();
                                })
                                .toObservable()
                                .onErrorReturnItem(userProfileApiResponse.getResults()))
                .flatMapSingle((io.reactivex.functions.Function<UserProfile, SingleSource<UserProfile>>) this::loadProfile)
                .subscribe((io.reactivex.functions.Consumer<UserProfile>) profile -> {
                    // Fixing the id at 1 makes every sync write the same single profile row.
                    profile.setId(1);
                    profileDao.insert(profile);
                }, new ErrorConsumer());
        return resolveResult();
    }
}
