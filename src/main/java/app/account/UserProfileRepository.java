/*
 * Keeps the user's profile as a single row with id 1 in the dao and pushes changes to the server
 * through unique WorkManager jobs that wait for network. ensureDefaultAvatar inserts the row,
 * filling in a bundled default avatar when none is set. updateAvatar always updates the row and
 * queues avatar_update work, while updateProfile updates it only when asked and always queues
 * profile_update work. In both cases a newer job replaces a pending one. Avatar bitmaps are also
 * saved to a file or downloaded, and email, password and password-reset calls are forwarded to the
 * API.
 */
package app.account;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import app.api.ApiService;
import app.auth.ApiResponse;
import app.auth.AuthResponse;
import app.auth.LoginRequest;
import app.auth.PasswordChange;
import app.auth.UserProfile;
import app.sync.SyncScheduler;
import tended.tended.R;
import tended.tended.database.TendedDatabase;
import tended.tended.database.dao.UserDetailsDao;
import tended.tended.sync.workers.UpdateAvatarWorker;
import tended.tended.sync.workers.UpdateProfileWorker;
import tended.tended.utils.UriFile;
import app.logging.CrashReporter;

/**
 * Handles everything to do with the local UserProfile, including fetching from the server.
 */
public class UserProfileRepository {

    private WorkManager workManager;
    private Gson gson;
    private UserDetailsDao dao;
    private ApiService api;
    /**
     * Directory the avatar JPEG is written into.
     */
    private UriFile fileDirectory;

    UserProfileRepository(TendedDatabase db, WorkManager workManager, Gson gson, UriFile fileDirectory, ApiService api) {

        this.dao = db.settingsDao();
        this.workManager = workManager;
        this.gson = gson;
        this.fileDirectory = fileDirectory;
        this.api = api;
    }


    /**
     * Always writes to the same AvatarBitmap.jpg at JPEG quality 100, overwriting the previous
     * one. An IOException is ignored and the uri is still returned, so the file may be missing or
     * incomplete.
     */
    public Uri saveAvatarBitmap(Bitmap bmp) {

        File file = new File(fileDirectory, "AvatarBitmap.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (IOException e) {
        }

        return Uri.fromFile(file);
    }

    /**
     * A null uri completes without changes. Otherwise the stored row gets the new uri and is
     * updated under id 1, and only then is the upload queued; if loading the row fails, nothing is
     * queued.
     */
    public Completable updateAvatar(Uri uri) {

        if(uri == null)
            return Completable.complete();

        return dao.getUserOnce()
                .flatMapCompletable(new Function<UserProfile, CompletableSource>() {
                    @Override
                    public CompletableSource apply(UserProfile user) {
                        // The avatar uri is kept in the profile's avatarUri.
                        // ensureDefaultAvatar checks that same field to decide whether a default
                        // is needed.
                        user.setAvatarUri(uri.toString());
                        user.setId(1);
                        dao.update(user);
                        return Completable.complete();
                    }
                })
                    .andThen(Completable.fromAction(new Action() {
                        @Override
                        public void run() {
                            // REPLACE under the fixed name avatar_update means that if several
                            // changes come before the network returns, only the latest avatar is
                            // uploaded.
                            workManager.enqueueUniqueWork(
                                    "avatar_update",
                                    ExistingWorkPolicy.REPLACE,
                                    new OneTimeWorkRequest.Builder(UpdateAvatarWorker.class)
                                            .setInputData(new Data.Builder().putString("key_avatar", uri.toString()).build())
                                            .setConstraints(SyncScheduler.buildNetworkConstraints())
                                            .build()
                            );
                        }
                    }));
    }


    /**
     * Runs only on subscription. A profile without an avatar gets an android.resource uri built
     * from the package, type and entry name of user_default_avatar. Either way it is given id 1
     * and inserted, which is the step that creates the stored row.
     */
    Completable ensureDefaultAvatar(final UserProfile userProfile, final Context context) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() {
                Uri uri = null;

                if (userProfile.getAvatarUri() == null) {
                    Resources r = context.getResources();
                    uri = new Uri.Builder()
                            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                            .authority(r.getResourcePackageName(R.drawable.user_default_avatar))
                            .appendPath(r.getResourceTypeName(R.drawable.user_default_avatar))
                            .appendPath(r.getResourceEntryName(R.drawable.user_default_avatar))
                            .build();

                    userProfile.setAvatarUri(uri.toString());
                }

                userProfile.setId(1);
                dao.insert(userProfile);
            }
        });
    }

    /**
     * With opposite true, the row is first updated locally under id 1; with false, only the upload
     * job is queued. The JSON is built when the second action runs, so it includes the id set by
     * the first.
     */
    public Completable updateProfile(final UserProfile up, final boolean opposite) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() {
                if(opposite) {
                    up.setId(1);
                    dao.update(up);
                }
            }
        })
                .andThen(Completable.fromAction(new Action() {
                    @Override
                    public void run() {
                        // As with avatar_update, a newer profile_update cancels a pending one.
                        workManager.enqueueUniqueWork(
                                "profile_update",
                                ExistingWorkPolicy.REPLACE,
                                new OneTimeWorkRequest.Builder(UpdateProfileWorker.class)
                                        .setInputData(new Data.Builder().putString("profile_json", gson.toJson(up)).build())
                                        .setConstraints(SyncScheduler.buildNetworkConstraints())
                                        .build()
                        );
                    }
                }));
    }

    public Flowable<UserProfile> observeProfile() {
        return dao.observe();
    }

    /**
     * Opens a blocking URL stream on the subscribing thread, so it must be subscribed off the main
     * thread. Any exception is wrapped, reported to CrashReporter and emitted as an error.
     */
    public Single<Bitmap> downloadAvatarBitmap(final String uri) {
        return Single.create(new SingleOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(SingleEmitter<Bitmap> e) {
                try {
                    URL url = new URL(uri);

                    InputStream in = url.openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    e.onSuccess(bitmap);

                } catch (Exception ex) {
                    RuntimeException runtimeException = new RuntimeException("Failed to download user profile image", ex);
                    CrashReporter.error(runtimeException);
                    e.onError(runtimeException);
                }
            }
        });
    }

    public Single<ApiResponse<Object>> updateEmail(LoginRequest request) {
        return api.updateEmail(request);
    }

    public Single<ApiResponse<AuthResponse>> changePassword(PasswordChange passwordChange) {

        return this.api.changePassword(passwordChange);
    }

    /**
     * Package-private; AccountRepository treats an EmptyResultSetException from it as no stored
     * profile.
     */
    Single<UserProfile> getProfile() {
        return dao.getUserOnce();
    }

    /**
     * Sends the address under the key email.
     */
    public Single<ApiResponse<Object>> requestPasswordReset(String email) {

        HashMap<String, String> request = new HashMap<>();
        request.put("email", email);

        return this.api.requestPasswordReset(request);
    }
}
