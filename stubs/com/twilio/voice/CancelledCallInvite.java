/* Part of the stand-in for Twilio's Voice SDK: see Voice. */
package com.twilio.voice;

public class CancelledCallInvite {
}
