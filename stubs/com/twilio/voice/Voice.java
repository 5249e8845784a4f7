/*
 * Stand-in for Twilio's Voice SDK (com.twilio.voice), which can't run here: it talks to Twilio's
 * servers and loads native libraries. Only the members the app calls, with no network: a call
 * invite arrives as the push payload the app hands to Voice.handleMessage, and an accepted
 * invite gives a Call that reports connected to its listener.
 */
package com.twilio.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public final class Voice {
    public enum RegistrationChannel { FCM }

    private Voice() {
    }

    /** Registers the device token for incoming calls; an empty access token is refused. */
    public static void register(final String accessToken, RegistrationChannel channel, final String fcmToken,
                                final RegistrationListener listener) {
        post(() -> {
            if (accessToken == null || accessToken.isEmpty()) {
                listener.onError(new RegistrationException("No access token"), accessToken, fcmToken);
            } else {
                listener.onRegistered(accessToken, fcmToken);
            }
        });
    }

    public static void unregister(final String accessToken, RegistrationChannel channel, final String fcmToken,
                                  final UnregistrationListener listener) {
        post(() -> {
            if (accessToken == null || accessToken.isEmpty()) {
                listener.onError(new RegistrationException("No access token"), accessToken, fcmToken);
            } else {
                listener.onUnregistered(accessToken, fcmToken);
            }
        });
    }

    /**
     * An invite payload has twi_message_type "twilio.voice.call" and names the caller and callee
     * (twi_from, twi_to); it is handed to the listener as a CallInvite. Other payloads give false.
     */
    public static boolean handleMessage(Context context, Map<String, String> data, MessageListener listener) {
        if (!"twilio.voice.call".equals(data.get("twi_message_type")) || data.get("twi_from") == null) {
            return false;
        }
        listener.onCallInvite(new CallInvite(data.get("twi_from"), data.get("twi_to")));
        return true;
    }

    /** Listeners are called later on the main thread, as the SDK calls them. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
