/*
 * Parses a UserProfile from the profile_json input with the injected Gson and sends it through
 * api.updateProfile; success needs no follow-up and errors go to ErrorConsumer.
 */
package tended.tended.sync.workers;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.auth.ApiResponse;
import app.auth.UserProfile;
import app.di.AppComponent;

public class UpdateProfileWorker extends BaseWorker {

  /**
   * Set by UpdateProfileWorkerInjector when accept injects the worker; it is null until then.
   */
  com.google.gson.Gson gson;

  public UpdateProfileWorker(Context context, WorkerParameters workerParams) {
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

    // A missing profile_json key makes Gson return null, which is passed to updateProfile as is.
    UserProfile profile = gson.fromJson(getInputData()
        .getString("profile_json"), UserProfile.class);
    api.updateProfile(profile)
        .filter(okFilter())
        .subscribe(new io.reactivex.functions.Consumer<ApiResponse<Object>>() {
          @Override
          public void accept(ApiResponse<Object> response) {
          }
        }, new ErrorConsumer());

    return resolveResult();
  }
}
