/*
 * Stand-in for Twilio's Voice SDK (com.twilio.voice), which can't run here: it talks to Twilio's
 * servers and loads native libraries. Only the members the app calls, with no network: a call
 * invite arrives as the push payload the app hands to Voice.handleMessage, and an accepted
 * invite gives a Call that reports connected to its listener.
 */
package com.twilio.voice;

import android.content.Context;

public class CallInvite {
    private final String from;
    private final String to;

    CallInvite(String from, String to) {
        this.from = from;
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    /** Answers the invite; the call reports connected to the listener. */
    public Call accept(Context context, Call.Listener listener) {
        Call call = new Call(from, to, listener);
        call.connect();
        return call;
    }
}
