/*
 * Parses a HealthProfile from the health_json input with the injected Gson and sends it through
 * api.updateHealth; success needs no follow-up and errors go to ErrorConsumer.
 */
package tended.tended.sync.workers;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.auth.ApiResponse;
import app.auth.HealthProfile;
import app.di.AppComponent;

public class UpdateHealthWorker extends BaseWorker {

  /**
   * Set by UpdateHealthWorkerInjector when accept injects the worker; it is null until then.
   */
  com.google.gson.Gson gson;

  public UpdateHealthWorker(Context context, WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @Override
  void accept(AppComponent component) {
    component.inject(this);
  }

  @Override
  @SuppressLint("CheckResult")
  public ListenableWorker.Result doWork() {
    super.doWork();

    // A missing health_json key makes Gson return null, which is passed to updateHealth as is.
    HealthProfile health = gson.fromJson(getInputData()
        .getString("health_json"), HealthProfile.class);
    api.updateHealth(health)
        .filter(okFilter())
        .subscribe(new io.reactivex.functions.Consumer<ApiResponse<Object>>() {
          @Override
          public void accept(ApiResponse<Object> response) {
          }
        }, new ErrorConsumer());

    return resolveResult();
  }
}
