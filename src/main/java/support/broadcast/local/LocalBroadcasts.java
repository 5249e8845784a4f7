package support.broadcast.local;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The app-wide local broadcast bus, as the pairing fragments reach it.
 */
public final class LocalBroadcasts {
    private LocalBroadcasts() {
    }

    public static LocalBroadcastManager getInstance(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }
}
