package app.activity.sos;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.twilio.voice.Call;
import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;
import com.twilio.voice.RegistrationException;
import com.twilio.voice.RegistrationListener;
import com.twilio.voice.UnregistrationListener;
import com.twilio.voice.Voice;

import app.account.AuthSessionManager;
import app.account.VoiceTokenFetcher;
import app.logging.CrashReporter;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tended.tended.R;

/*
 * Manages the registration, receiving and connecting of Live Audio calls. Incoming call invites are
 * only accepted while registered
 */
public class LiveAudioCallManager {
    private static final String NOTIFICATION_CHANNEL_ID = "tended_live_audio";
    private static final int NOTIFICATION_ID = 1;

    private VoiceTokenFetcher tokenService;
    private Context context;
    private AuthSessionManager fcmTokenStore;
    private AudioManager audioManager;
    private NotificationManager notificationManager;
    /**
     * Holds only connected calls. Entries are added in onConnected and removed in onDisconnected,
     * and this list drives both audio focus and the notification.
     */
    private List<Call> calls = new ArrayList<>();
    /**
     * Set only by the registration and unregistration callbacks, so it stays false until the
     * service confirms registration.
     */
    private boolean registered = false;
    /**
     * True from unregister() until resetState(). start() clears it so that a scheduled unregister
     * retry does nothing.
     */
    private boolean unregisterPending = false;
    /**
     * Non-null only between start() and resetState(). start() and unregister() both use it as
     * their "started" guard.
     */
    private CompositeDisposable disposables;
    private String accessToken;
    private String identity;
    /**
     * Audio mode from before the first call connected. It is restored when the last call ends.
     */
    private int savedAudioMode;

    public LiveAudioCallManager(Context context, VoiceTokenFetcher tokenService,
                                AuthSessionManager fcmTokenStore) {
        this.tokenService = tokenService;
        this.context = context;
        this.fcmTokenStore = fcmTokenStore;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }


    /*
    Fetches token and registers for incoming Live Audio calls
     */
    private void fetchVoiceToken(final String identity) {
        CrashReporter.debug("Attempting to retrieve voice token from API");

        disposables.add(tokenService.fetchVoiceToken()
            .retryWhen((Flowable<Throwable> flowable) -> flowable.delay(30L, TimeUnit.SECONDS))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<String>() {
                @Override
                public void accept(String token) {
                    CrashReporter.debug("Received token from API");
                    registerVoice(token, identity);
                }
            })
        );
    }

    /**
     * The token and identity are kept because unregister() must pass the same values. Here the
     * identity is the FCM token read from fcmTokenStore.
     */
    private void registerVoice(String token, String identity) {
        Voice.register(token, Voice.RegistrationChannel.FCM, identity,
            registrationListener);
        this.accessToken = token;
        this.identity = identity;
    }


    private RegistrationListener registrationListener = new RegistrationListener()
    {
        @Override
        public void onRegistered(String accessToken, String fcmToken)
        {
            registered = true;
            CrashReporter.debug("Registered Live Audio");
        }

        @Override
        public void onError(RegistrationException error,
                            String accessToken,
                            String fcmToken)
        {
            CrashReporter.error(new RuntimeException("Error with Live Audio Registration", error));
        }
    };

    /*
    On failure, retries unregistering after 30 seconds while an unregister is still pending
     */
    private UnregistrationListener unregistrationListener = new UnregistrationListener()
    {
        @Override
        public void onUnregistered(String accessToken, String fcmToken)
        {
            registered = false;
            resetState();
            CrashReporter.debug("Unregistered Live Audio");
        }

        @Override
        public void onError(RegistrationException error, String accessToken,
                            String fcmToken)
        {
            CrashReporter.debug("Error with unregistering Live Audio");

            // The retry runs only if no start() happened in the meantime. start() clears
            // unregisterPending, which turns the retry into a no-op.
            disposables.add(Single.timer(30, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long o) {
                            if (unregisterPending) { unregister(); }
                        }
                    })
            );
        }
    };

    private Call.Listener callListener = new Call.Listener() {
        @Override
        public void onConnected(Call call) {
            // Checked before the add, so focus and savedAudioMode are captured once, on the first
            // connected call.
            if (!hasActiveCalls()) { setAudioFocus(true); }
            calls.add(call);
            updateNotification();
            CrashReporter.debug("Call connected from %s to %s", call.getFrom(), call.getTo());
        }

        @Override
        public void onConnectFailure(Call call, CallException error) {
            // The failed call was never added, so focus is released only when no other call is
            // connected.
            if (!hasActiveCalls()) { setAudioFocus(false); }

            updateNotification();
            CrashReporter.error(new RuntimeException("Error on attempting to connect call", error));
        }

        @Override
        public void onReconnecting(Call call, CallException callException) {
            /* no-op */
        }

        @Override
        public void onReconnected(Call call) {
            /* no-op */
        }

        @Override
        public void onDisconnected(Call call, CallException error) {
            // Removed first so that the notification and the focus check see only the remaining
            // calls.
            calls.remove(call);
            updateNotification();

            if (!hasActiveCalls()) { setAudioFocus(false); }

            CrashReporter.debug("Call disconnected: %s", call.getFrom());
        }

        @Override
        public void onRinging(Call call) { /* no-op */ }
    };

    /*
    Fetches the voice token with the saved FCM token, if any, and subscribes to FCM token updates
     */
    public void start() {
        // Runs even when start() returns early, so a re-start cancels a pending unregister retry.
        // The guard keeps the receiver from being registered twice.
        unregisterPending = false;
        if (registered || disposables != null) { return; }

        disposables = new CompositeDisposable();

        String savedToken = fcmTokenStore.getFcmToken();

        // With no saved token, registration waits for the "fcm-token-update" broadcast.
        if (savedToken != null) { fetchVoiceToken(savedToken); }

        CrashReporter.debug("FCM Token Retrieved: %s", savedToken);

        // The receiver stays registered until resetState(), so token updates re-register while
        // started.
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(tokenReceiver, new IntentFilter("fcm-token-update"));

        if (audioManager != null) { audioManager.setSpeakerphoneOn(true); }
    }

    /*
    Registers to FCM when Live Audio is activated and an FCM token is being received
     */
    private BroadcastReceiver tokenReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction() == null ||
                !intent.getAction().equals("fcm-token-update")) {
                return;
            }

            String token = fcmTokenStore.getFcmToken();
            CrashReporter.debug("Received FCM broadcast for Live Audio, FCM Token: %s", token);

            if (token != null) { fetchVoiceToken(token); }
        }
    };

    public void handleIncomingInvite(CallInvite invite) {
        CrashReporter.debug("Attempting to handle for incoming call invite from %s, registered: %s",
            invite.getFrom(), registered);
        // Invites that arrive before onRegistered or after onUnregistered are dropped without
        // being accepted.
        if (!registered) { return; }

        invite.accept(context, callListener);
    }

    public void unregister() {
        // Does nothing unless the manager is both started and registered.
        if (!registered || disposables == null) { return; }

        if (hasActiveCalls()) {
            for (Call call : calls) { call.disconnect(); }

            updateNotification();
        }

        // Uses the token and identity saved by registerVoice. State is cleared only once
        // onUnregistered fires.
        Voice.unregister(accessToken, Voice.RegistrationChannel.FCM, identity,
            unregistrationListener);
        unregisterPending = true;
    }

    /**
     * true saves the current mode, takes transient focus and switches to communication mode. false
     * restores the saved mode and gives focus back.
     */
    private void setAudioFocus(boolean setFocus) {
        if (audioManager == null) { return; }

        if (setFocus) {
            savedAudioMode = audioManager.getMode();

            // AudioFocusRequest exists only from API 26; older devices use the stream-based call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                audioManager.requestAudioFocus(createFocusRequest());
            } else {
                audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }

            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(savedAudioMode);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                audioManager.abandonAudioFocusRequest(createFocusRequest());
            } else {
                audioManager.abandonAudioFocus(null);
            }
        }
    }

    private boolean hasActiveCalls() {
        return !calls.isEmpty();
    }

    /**
     * Called only after a successful unregister. It disposes every subscription, including a
     * pending retry, and unregisters the receiver so a later start() can register it again.
     */
    private void resetState() {
        if (disposables == null) { return; }

        disposables.dispose();
        disposables = null;
        accessToken = null;
        identity = null;
        unregisterPending = false;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(tokenReceiver);
    }

    /**
     * Requests transient focus for voice communication and refuses delayed focus gain.
     */
    private AudioFocusRequest createFocusRequest() {
        AudioAttributes attributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build();

        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setAudioAttributes(attributes)
            .setAcceptsDelayedFocusGain(false)
            .setOnAudioFocusChangeListener(new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    /* no-op */
                }
            })
            .build();
    }

    /**
     * One notification, under NOTIFICATION_ID, lists all connected callers. It is cancelled as
     * soon as no calls remain.
     */
    private void updateNotification() {
        if (calls.isEmpty()) {
            notificationManager.cancel(NOTIFICATION_ID);
            return;
        }

        // Channels exist only from API 26. Recreating the channel with the same ID leaves an
        // existing one in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelTitle = context.getString(R.string.live_audio_notification_channel_name);
            String channelDescription = context.getString(R.string.live_audio_notification_channel_description);
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelTitle,
                NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(channelDescription);
            notificationManager.createNotificationChannel(channel);
        }

        StringBuilder joinedPhoneNumbers = new StringBuilder();

        // Calls from A and B give "A, B".
        for (int i = 0; i < calls.size(); i++) {
            if (i != 0) { joinedPhoneNumbers.append(", "); }

            joinedPhoneNumbers.append(calls.get(i).getFrom());
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        builder.setContentTitle(context.getText(R.string.live_audio_notification_title));
        builder.setContentText(context.getString(R.string.live_audio_caller_connected, joinedPhoneNumbers));
        builder.setSmallIcon(R.drawable.ic_logo_white);
        builder.setColor(context.getResources().getColor(R.color.tended_blue));
        builder.setPriority(1);
        builder.setOngoing(true);

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
