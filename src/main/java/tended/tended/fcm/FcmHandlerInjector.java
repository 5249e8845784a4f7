/*
 * Assigns each FcmHandler collaborator field through a static overload chosen by the argument's
 * compile-time type.
 */
package tended.tended.fcm;

import androidx.work.WorkManager;

import app.account.AuthSessionManager;
import app.activity.sos.LiveAudioCallManager;
import app.activity.sos.SosController;

public final class FcmHandlerInjector {
    public static void inject(FcmHandler handler, WorkManager workManager) {
        handler.workManager = workManager;
    }

    /**
     * The argument is cast to TwilioVoiceHandler, so any other object throws ClassCastException.
     * An argument whose static type matches none of the other overloads also resolves to this one.
     */
    public static void inject(FcmHandler handler, Object twilioVoiceHandler) {
        handler.twilioVoiceHandler = (TwilioVoiceHandler)twilioVoiceHandler;
    }

    public static void inject(FcmHandler handler, SosController sosController) {
        handler.emergencyManager = sosController;
    }

    public static void inject(FcmHandler handler, LiveAudioCallManager liveAudioCallManager) {
        handler.callInviteManager = liveAudioCallManager;
    }

    public static void inject(FcmHandler handler, AuthSessionManager authSessionManager) {
        handler.tokenRepository = authSessionManager;
    }
}
