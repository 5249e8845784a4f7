/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. onMessageReceived routes each
 * non-empty data map by whether it has a "type" key. Typed messages from the backend either
 * enqueue a one-off WorkManager job for the matching worker class or finish an SOS activity. Any
 * other map goes to the Twilio Voice SDK, whose call invites are passed to the live audio call
 * manager. The collaborator fields are set during injection in onCreate, which must run before any
 * message callback uses them. A refreshed token is stored first and then announced by a local
 * broadcast.
 */
package tended.tended.fcm;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;

import app.account.AuthSessionManager;
import app.di.ComponentMarker;
import app.activity.sos.LiveAudioCallManager;
import app.activity.sos.SosController;
import app.sync.SyncScheduler;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;
import com.twilio.voice.CancelledCallInvite;
import com.twilio.voice.MessageListener;

import dagger.android.AndroidInjection;

import java.util.Map;

import app.logging.CrashReporter;

import tended.tended.pojos.activities.Activity;
import tended.tended.sync.workers.GetHealthWorker;
import tended.tended.sync.workers.GetProfileWorker;
import tended.tended.sync.workers.GetSingleActivityWorker;
import tended.tended.sync.workers.GetSingleContactWorker;

@ComponentMarker
public class FcmHandler extends FirebaseMessagingService {


    /**
     * Package-private so FcmHandlerInjector in this package can assign these fields; each stays
     * null until injection runs in onCreate.
     */
    LiveAudioCallManager callInviteManager;
    AuthSessionManager tokenRepository;
    SosController emergencyManager;

    WorkManager workManager;

    TwilioVoiceHandler twilioVoiceHandler;

    /**
     * Set to the service itself in onCreate and passed to the Twilio SDK as its Context.
     */
    private Context appContext;

    private void enqueueWorker(Class<? extends Worker> workerClass) {
        enqueueWorkerWithData(workerClass, null);
    }

    private void enqueueWorkerWithData(Class<? extends Worker> workerClass, Data data){
        // Every request is one-time and carries the network constraints from SyncScheduler, so
        // WorkManager holds the job until those constraints are met.
        WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(workerClass)
                .setConstraints(SyncScheduler.buildNetworkConstraints());

        // A null data argument leaves the worker with empty input.
        if(data != null)
            builder.setInputData(data);

        workManager.enqueue(builder.build());
    }

    /**
     * Any type other than the five handled here is ignored. For ACTIVITIES, CONTACTS and EMERGENCY
     * the "id" value must parse as an int; a missing or non-numeric id makes Integer.parseInt
     * throw NumberFormatException out of onMessageReceived. Example: {"type": "ACTIVITIES", "id":
     * "42"} enqueues GetSingleActivityWorker with input activity_id = 42.
     */
    private void handleDataMessage(Map<String, String> data) {
        String type = data.get("type");
        if(type == null) return;

        int id;

        Class<? extends Worker> workerToStart;
        Data.Builder dataBuilder;

        switch (type) {
            case "PROFILE":
                enqueueWorker(GetProfileWorker.class);
                break;
            case "HEALTH":
                enqueueWorker(GetHealthWorker.class);
                break;
            case "ACTIVITIES":
                id = Integer.parseInt(data.get("id"));
                workerToStart = GetSingleActivityWorker.class;
                dataBuilder = new Data.Builder()
                        .putInt("activity_id", id);
                enqueueWorkerWithData(workerToStart, dataBuilder.build());
                break;
            case "CONTACTS":
                id = Integer.parseInt(data.get("id"));
                workerToStart = GetSingleContactWorker.class;
                dataBuilder = new Data.Builder()
                .putInt("contact_id", id);
                enqueueWorkerWithData(workerToStart, dataBuilder.build());
                break;
            case "EMERGENCY":
                id = Integer.parseInt(data.get("id"));

                // Only the id is set, so finishActivity receives a bare Activity identified by the
                // pushed id.
                Activity emergencyActivity = new Activity();
                emergencyActivity.setId(id);

                // Boolean.parseBoolean yields true only for "true" in any letter case, so a
                // missing or other value gives false.
                boolean state = Boolean.parseBoolean(data.get("emergency_state"));
                emergencyManager.finishActivity(state, emergencyActivity).subscribe();
                break;
        }
    }

    private void handleTwilioMessage(Map<String, String> data) {
        // The boolean result is false when Voice.handleMessage does not accept the map as a Twilio
        // message.
        boolean valid = twilioVoiceHandler.handleMessage(appContext, data, new MessageListener() {
            @Override
            public void onCallInvite(CallInvite callInvite) {
                CrashReporter.verbose("Twilio call invite received.");
                callInviteManager.handleIncomingInvite(callInvite);
            }

            // Cancelled invites are received but ignored.
            @Override
            public void onCancelledCallInvite(CancelledCallInvite cancelledCallInvite, CallException callException) { }
        });

        if(!valid) {
            CrashReporter.verbose(new RuntimeException("Twilio call invite is invalid"));
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();

        // Logging comes before the empty check, so empty pushes are still logged.
        CrashReporter.verbose("FCM Message Received: %s", data.toString());
        if(data.isEmpty()) return;

        // The presence of a "type" key alone decides the route; every other non-empty map is
        // treated as a Twilio message.
        if (data.containsKey("type")) { //Data message from the backend
            handleDataMessage(data);
        } else { //Twilio VoIP message
            handleTwilioMessage(data);
        }
    }

    @Override
    public void onNewToken(String token) {
        CrashReporter.verbose("FCM Token refreshed, new token %s", token);

        // The token is stored before the broadcast, so receivers of "fcm-token-update", which
        // carries no extras, can read the new token from the session manager.
        tokenRepository.storeFcmToken(token);

        Intent intent = new Intent("fcm-token-update");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        // Injection runs before super.onCreate so the collaborator fields are set before the
        // service handles any callback.
        AndroidInjection.inject(this);
        super.onCreate();

        appContext = this;
    }
}
