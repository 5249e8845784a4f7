/*
 * Uploads the image file at the "key_avatar" input path as the user's avatar, sent as image/jpeg
 * together with the file's length. A response accepted by okFilter whose status is not "OK"
 * becomes an error for ErrorConsumer. A missing path ends the run as successful.
 */
package tended.tended.sync.workers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import app.api.ApiService;
import app.auth.ApiResponse;
import app.di.AppComponent;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.io.File;
import java.util.HashMap;

import javax.inject.Inject;

public class UpdateAvatarWorker extends BaseWorker {

    @Inject
    ApiService avatarService;

    public UpdateAvatarWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    void accept(AppComponent component) {
        component.inject(this);
    }

    @SuppressLint("CheckResult")
    @NonNull
    @Override
    public Result doWork() {
        super.doWork();
        String path = getInputData().getString("key_avatar");
        if (path == null) {
            setSuccess(true);
        } else {
            // The input is a Uri string, and its path part names the local file to send.
            Uri selectedImage = Uri.parse(path);
            File avatar = new File(selectedImage.getPath());
            // The request body reads the file when it is sent, and the file's length is passed
            // separately with the upload.
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), avatar);
            avatarService.uploadAvatar("image/jpeg", avatar.length(), requestFile)
                    .filter(okFilter()).flatMapCompletable((io.reactivex.functions.Function<ApiResponse<HashMap<String, String>>, io.reactivex.CompletableSource>) hashMapApiResponse -> {
                if (hashMapApiResponse.getStatus().equals("OK")) {
                    return io.reactivex.Completable.complete();
                }
                return io.reactivex.Completable.error(new RuntimeException("Avatar upload failed: " + hashMapApiResponse.getStatus()));
            }).subscribe(() -> {
            }, new ErrorConsumer());
        }
        return resolveResult();
    }
}
