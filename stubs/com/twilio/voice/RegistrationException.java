/* Part of the stand-in for Twilio's Voice SDK: see Voice. */
package com.twilio.voice;

public class RegistrationException extends Exception {
    RegistrationException(String message) {
        super(message);
    }
}
