/*
 * Uploads one locally stored activity to the server. Its contact list is sent in a second request,
 * made only after okFilter accepts the first response. A missing activity id ends the run as
 * successful.
 */
package tended.tended.sync.workers;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import app.account.ActivityRepository;
import app.auth.ApiResponse;
import app.di.AppComponent;

import java.util.HashMap;

import javax.inject.Inject;

import tended.tended.pojos.activities.Activity;

public class UpdateActivityWorker extends ActivityBaseWorker {

    @Inject
    ActivityRepository activityService;

    public UpdateActivityWorker(@NonNull Context context, @NonNull WorkerParameters params) {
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
        Integer aId = getActivityId();
        if (aId == null) {
            setSuccess(true);
        } else {
            // blockingGet waits on the worker thread for the stored activity, and the cast
            // requires that activity to be an Activity.
            Activity activity = (Activity) activityService.observeActivity(getActivityId()).blockingGet();
            api.updateActivity(activity.getId(), activity)
                    .filter(okFilter())
                    .flatMap((io.reactivex.functions.Function<ApiResponse<Object>, io.reactivex.MaybeSource<?>>) objectApiResponse -> {
                        // The contacts are sent as a map under the single key "contacts".
                        final HashMap<String, Object> body = new HashMap<>();
                        body.put("contacts", activity.getContacts());
                        return api.addActivityContacts(activity.getId(), body).toMaybe();
                    })
                    .subscribe((io.reactivex.functions.Consumer<Object>) o -> {
                    }, new ErrorConsumer());
        }
        return resolveResult();
    }
}
