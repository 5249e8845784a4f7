/*
 * Sends a set-emergency-mode request for the activity_id input, with an ActivationLocation parsed
 * from emergency_json. An INVALID_STATE answer starts a reconciliation based on the server's
 * current emergency status. For an activation, the activity still holding emergency mode is
 * cleared first and the request is resent. For a deactivation, that holder is cleared, or success
 * is recorded if nothing is active. Any response that reaches the end triggers a local
 * emergency_request_sent broadcast, and errors go to ErrorConsumer.
 */
package tended.tended.sync.workers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.auth.ActivationLocation;
import app.auth.ActivityStatus;
import app.auth.ApiResponse;
import app.di.AppComponent;
import io.reactivex.Single;

public class UpdateEmergencyModeWorker extends BaseWorker {

  /**
   * Set by UpdateEmergencyModeWorkerInjector during accept; it only parses the emergency_json
   * input.
   */
  com.google.gson.Gson gson;

  public UpdateEmergencyModeWorker(Context context, WorkerParameters workerParams) {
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

    final ActivationLocation location = gson.fromJson(getInputData()
        .getString("emergency_json"),
        ActivationLocation.class
    );
    // -1 marks a missing activity_id; in that case nothing is sent and the result is resolved at
    // once.
    int activityId = getInputData().getInt("activity_id", -1);

    if (activityId != -1) {
      final Single<ApiResponse<Object>> setEmergency = api
          .setEmergencyMode(activityId, location);
      setEmergency
          .filter(filterResponses(new String[]{"INVALID_STATE"}))
          .flatMap(new io.reactivex.functions.Function<ApiResponse<Object>, io.reactivex.MaybeSource<ApiResponse<Object>>>() {
            @Override
            public io.reactivex.MaybeSource<ApiResponse<Object>> apply(ApiResponse<Object> result) {
              // location.isActivate() picks the reconciliation path: true means this request was
              // switching emergency mode on. Any other status passes through unchanged.
              if (result.getStatus().equals("INVALID_STATE")) {
                if (location.isActivate()) {
                  return handleInvalidState(setEmergency);
                }
                return resolveEmergencyConflict();
              }

              return io.reactivex.Maybe.just(result);
            }
          }).subscribe(new io.reactivex.functions.Consumer<ApiResponse>() {
        @Override
        public void accept(ApiResponse response) {
          // Runs only when a response is emitted; the empty end of a resolved conflict skips the
          // broadcast.
          broadcastRequestSent();
        }
      }, new ErrorConsumer());
    }

    return resolveResult();
  }

  /**
   * Called when activating emergency mode fails with an invalid state.
   */
  private io.reactivex.MaybeSource<ApiResponse<Object>> handleInvalidState(
      final Single<ApiResponse<Object>> setEmergency) {
    // Example: turning on activity 7 fails while the server reports activity 3 as activated. A
    // clearing request goes to 3, and only if its response passes okFilter is the request for 7
    // subscribed to again.
    return fetchEmergencyMode()
        .flatMap(new io.reactivex.functions.Function<ApiResponse<ActivityStatus>, io.reactivex.MaybeSource<ApiResponse<Object>>>() {
          @Override
          public io.reactivex.MaybeSource<ApiResponse<Object>> apply(
              ApiResponse<ActivityStatus> emergencyResponse) {
            final ActivityStatus status = emergencyResponse.getResults();
            if (status != null &&
                status.getActivated() &&
                status.getActivityId() != null) {
              // Clear the emergency mode of the activity that still has it first.
              return requestActivityEmergency(status.getActivityId());
            }

            // There is no active holder to clear, so the chain ends in an error.
            return io.reactivex.Maybe.error(new RuntimeException(
                "Conflict in emergency mode request but emergency sync request failed."));
          }
        })
        .filter(okFilter())
        .flatMap(new io.reactivex.functions.Function<Object, io.reactivex.MaybeSource<ApiResponse<Object>>>() {
          @Override
          public io.reactivex.MaybeSource<ApiResponse<Object>> apply(Object ignore) {
            // Send the original request again.
            return setEmergency.toMaybe();
          }
        })
        .filter(okFilter());
  }

  private io.reactivex.Maybe<ApiResponse<Object>> requestActivityEmergency(int activityId) {
    return api.setEmergencyMode(activityId,
        new ActivationLocation.ActivationLocationBuilder(false).build())
        .toMaybe();
  }

  /**
   * A status response that fails okFilter leaves the Maybe empty, which ends either reconciliation
   * chain with neither a request nor an error.
   */
  private io.reactivex.Maybe<ApiResponse<ActivityStatus>> fetchEmergencyMode() {
    return api.getEmergencyActivities().filter(okFilter());
  }

  /**
   * Fetch state + try resolve state again.
   */
  private io.reactivex.MaybeSource<ApiResponse<Object>> resolveEmergencyConflict() {
    return fetchEmergencyMode()
        .flatMap(new io.reactivex.functions.Function<ApiResponse<ActivityStatus>, io.reactivex.MaybeSource<ApiResponse<Object>>>() {
          @Override
          public io.reactivex.MaybeSource<ApiResponse<Object>> apply(
              ApiResponse<ActivityStatus> stateResult) {
            final ActivityStatus status = stateResult.getResults();
            // Accepted states are "not activated" or "activated with a known id"; a null status,
            // or an activated one without an id, becomes an error.
            if (status != null &&
                (!status.getActivated() || status.getActivityId() != null)) {
              if (status.getActivated()) {
                return requestActivityEmergency(status.getActivityId());
              }
              // Nothing is active, so the state already matches: success is recorded and the empty
              // Maybe ends the chain.
              setSuccess(true);
              return io.reactivex.Maybe.empty();
            }

            return io.reactivex.Maybe.error(new RuntimeException(
                "Conflict in emergency mode request but emergency sync request failed."));
          }
        });
  }

  /**
   * LocalBroadcastManager only reaches receivers registered with it inside this process.
   */
  private void broadcastRequestSent() {
    Intent intent = new Intent("emergency_request_sent");
    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
  }
}
