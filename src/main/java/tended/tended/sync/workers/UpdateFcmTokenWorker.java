/*
 * Registers the FCM token from the key_fcm_token input with the API; no work follows a successful
 * response, and errors go to ErrorConsumer.
 */
package tended.tended.sync.workers;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.auth.ApiResponse;
import app.di.AppComponent;

public class UpdateFcmTokenWorker extends BaseWorker {

  public UpdateFcmTokenWorker(Context context, WorkerParameters workParams) {
    super(context, workParams);
  }

  @Override
  void accept(AppComponent component) {
    component.inject(this);
  }

  @Override
  @SuppressLint("CheckResult")
  public ListenableWorker.Result doWork() {
    super.doWork();

    String token = getInputData().getString("key_fcm_token");

    // A missing key passes a null token to registerFcmToken.
    api.registerFcmToken(token)
        .filter(okFilter())
        .subscribe(new io.reactivex.functions.Consumer<ApiResponse<Object>>() {
          // A successful response needs no follow-up; the subscription exists so that the request
          // runs.
          @Override
          public void accept(ApiResponse<Object> response) {
          }
        }, new ErrorConsumer());

    return resolveResult();
  }
}
