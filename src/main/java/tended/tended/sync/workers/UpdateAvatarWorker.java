package tended.tended.sync.workers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import app.api.ApiService;
import app.auth.ApiResponse;
import app.di.AppComponent;

import i.b0;
import i.v;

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
            Uri selectedImage = Uri.parse(path);
            File avatar = new File(selectedImage.getPath());
            b0 requestFile = b0.a(v.b("image/jpeg"), avatar);
            avatarService.uploadAvatar("image/jpeg", avatar.length(), requestFile)
                    .a(okFilter()).b((f.b.g0.h_2<ApiResponse<HashMap<String, String>>, f.b.f_2>) hashMapApiResponse -> {
                if (hashMapApiResponse.getStatus().equals("OK")) {
                    return f.b.b_2.f();
                }
                return f.b.b_2.a(new RuntimeException("Avatar upload failed: " + hashMapApiResponse.getStatus()));
            }).a(() -> {
            }, new ErrorConsumer());
        }
        return resolveResult();
    }
}
