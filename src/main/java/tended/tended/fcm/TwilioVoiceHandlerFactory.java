/*
 * Dagger factory that returns a new TwilioVoiceHandler on each get call, with nothing cached.
 */
package tended.tended.fcm;

import dagger.internal.Factory;

public final class TwilioVoiceHandlerFactory implements Factory<TwilioVoiceHandler> {
    @Override
    public TwilioVoiceHandler get() {
        return newInstance();
    }

    public static TwilioVoiceHandler newInstance() {
        return new TwilioVoiceHandler();
    }
}
