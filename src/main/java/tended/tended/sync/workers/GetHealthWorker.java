/*
 * Fetches the health profile from the API and stores it through healthDao. A response rejected by
 * okFilter stores nothing, and errors go to ErrorConsumer.
 */
package tended.tended.sync.workers;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import app.auth.ApiResponse;
import app.auth.HealthProfile;
import app.di.AppComponent;

import tended.tended.database.dao.HealthInfoDao;

public class GetHealthWorker extends BaseWorker {

    private HealthInfoDao healthDao;

    public GetHealthWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    void accept(AppComponent component) {
        component.inject(this);
        healthDao = database.defaultDao();
    }

    @SuppressLint("CheckResult")
    @NonNull
    @Override
    public Result doWork() {
        super.doWork();
        api.getHealth()
                .filter(okFilter())
                .subscribe((io.reactivex.functions.Consumer<ApiResponse<HealthProfile>>) healthApiResponse -> {
                    // The age is overwritten with 1 before every insert, so the value the server
                    // sent is never stored.
                    healthApiResponse.getResults().setAge(1);
                    healthDao.insert(healthApiResponse.getResults());
                }, new ErrorConsumer());
        return resolveResult();
    }
}
