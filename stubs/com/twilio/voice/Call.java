/* Part of the stand-in for Twilio's Voice SDK: see Voice. */
package com.twilio.voice;

public class Call {
    public interface Listener {
        void onConnected(Call call);

        void onConnectFailure(Call call, CallException error);

        void onReconnecting(Call call, CallException callException);

        void onReconnected(Call call);

        void onDisconnected(Call call, CallException error);

        void onRinging(Call call);
    }

    private final String from;
    private final String to;
    private final Listener listener;
    private boolean connected = false;

    Call(String from, String to, Listener listener) {
        this.from = from;
        this.to = to;
        this.listener = listener;
    }

    void connect() {
        Voice.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                listener.onConnected(Call.this);
            }
        });
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /** Ends a connected call; the listener hears onDisconnected once. */
    public void disconnect() {
        Voice.post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    return;
                }
                connected = false;
                listener.onDisconnected(Call.this, null);
            }
        });
    }
}
