/*
 * Stand-in for Twilio's Voice SDK (com.twilio.voice), which can't run here: it talks to Twilio's
 * servers and loads native libraries. Only the members the app calls, with no network: a call
 * invite arrives as the push payload the app hands to Voice.handleMessage, and an accepted
 * invite gives a Call that reports connected to its listener.
 */
package com.twilio.voice;

public interface UnregistrationListener {
    void onUnregistered(String accessToken, String fcmToken);

    void onError(RegistrationException error, String accessToken, String fcmToken);
}
