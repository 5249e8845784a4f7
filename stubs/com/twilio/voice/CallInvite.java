/* Part of the stand-in for Twilio's Voice SDK: see Voice. */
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
