/*
 * Receiver that, given a non-null context and intent, injects its dependencies and cancels the
 * firmware-update notification; a null argument makes it return before injection.
 */
package tended.tended.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

import app.di.ComponentMarker;

@ComponentMarker
public class CancelUpdateNotificationBroadcastReceiver extends BroadcastReceiver {

    @Inject NotificationHelper notificationHelper;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) return;

        AndroidInjection.inject(this, context);

        notificationHelper.cancelUpdateNotification();
    }
}
