/*
 * Wraps the static Twilio Voice.handleMessage call in an instance, letting FcmHandler receive it
 * as an injected collaborator.
 */
package tended.tended.fcm;

import android.content.Context;

import com.twilio.voice.MessageListener;
import com.twilio.voice.Voice;

import java.util.Map;

public class TwilioVoiceHandler {
    TwilioVoiceHandler() {
    }

    boolean handleMessage(Context context, Map<String, String> data, MessageListener listener) {
        return Voice.handleMessage(context, data, listener);
    }
}
