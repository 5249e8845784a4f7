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

import f.b.b0;
import f.b.t;
import f.b.x;

import javax.inject.Inject;

import tended.tended.database.dao.UserDetailsDao;

public class GetProfileWorker extends BaseWorker {

    @Inject
    UserProfileRepository imageStore;
    private UserDetailsDao profileDao;

    public GetProfileWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    private x<UserProfile> loadProfile(final UserProfile profile) {
        return profileDao.getUserOnce()
                .a((f.b.g0.h_2<UserProfile, b0<UserProfile>>) userProfile -> {
                    if (userProfile != null && userProfile.getBirthday() != null) {
                        if (profile.getBirthday().equals("u")) {
                            profile.setBirthday(userProfile.getBirthday());
                        }
                    }
                    return x.b(profile);
                })
                .f((f.b.g0.h_2<Throwable, b0<? extends UserProfile>>) throwable ->
                        throwable instanceof EmptyResultSetException ? x.b(profile) :
                                x.<UserProfile>b(throwable)
                );
    }

    @Override
    void accept(AppComponent component) {
        component.inject(this);
        profileDao = database.getUserDetailsDao();
    }

    @SuppressLint("CheckResult")
    @NonNull
    @Override
    public Result doWork() {
        super.doWork();
        api.getProfile()
                .a(okFilter())
                .f()
                .l((f.b.g0.h_2<ApiResponse<UserProfile>, t<UserProfile>>) userProfileApiResponse ->
                        imageStore.downloadAvatarBitmap(userProfileApiResponse.getResults().getAvatar())
                                .e((f.b.g0.h_2<Bitmap, Uri>) imageStore::saveAvatarBitmap)
                                .e((f.b.g0.h_2<Uri, UserProfile>) uri -> {
                                    userProfileApiResponse.getResults().setSessionToken(uri.toString());
                                    return userProfileApiResponse.getResults();
                                })
                                .i()
                                .c(userProfileApiResponse.getResults()))
                .d((f.b.g0.h_2<UserProfile, b0<UserProfile>>) this::loadProfile)
                .a((f.b.g0.f_2<UserProfile>) profile -> {
                    profile.setId(1);
                    profileDao.insert(profile);
                }, new ErrorConsumer());
        return resolveResult();
    }
}
