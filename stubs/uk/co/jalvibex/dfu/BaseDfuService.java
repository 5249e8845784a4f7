// Stand-in for the vendor DFU library uk.co.jalvibex.dfu, which no registry serves: only the
// members the app calls. The base of the app's device services: start and stop actions, the
// foreground start, the published connection state and the update-progress getters.
package uk.co.jalvibex.dfu;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.UUID;

public abstract class BaseDfuService extends BindableService {
    static final String ACTION_START_FOREGROUND = "tended.tended.action.start_foreground";
    static final String ACTION_START_BACKGROUND = "tended.tended.action.start_background";
    private static final String ACTION_STOP_FOREGROUND = "tended.tended.action.stop_foreground";
    private static final String ACTION_STOP_SERVICE = "tended.tended.action.stop_service";
    private static final int FOREGROUND_ID = 475457;

    /**
     * The service started by the last start action, until it is destroyed.
     */
    private static BaseDfuService runningService;

    /**
     * Publishes the connection state that the service broadcasts: code 0 is connected.
     */
    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setServiceState(intent.getIntExtra("tended.tended.info.extra_data", 3) == 0, null);
        }
    };

    protected abstract Notification getInitialServiceNotification();

    protected abstract void setServiceState(Boolean connectionState, Boolean updateState);

    protected abstract boolean isUpdating();

    public static boolean isServiceRunning() {
        return runningService != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LocalBroadcastManager.getInstance(this).registerReceiver(connectionReceiver,
                new IntentFilter("tended.tended.info.connection_change"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionReceiver);
        if (runningService == this) {
            runningService = null;
        }
        setServiceState(false, false);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_START_FOREGROUND.equals(action)) {
            runningService = this;
            tryStartForeground();
        } else if (ACTION_START_BACKGROUND.equals(action)) {
            runningService = this;
        } else if (ACTION_STOP_FOREGROUND.equals(action) || ACTION_STOP_SERVICE.equals(action)) {
            stopForeground(true);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /**
     * Returns false when the system refuses the foreground start.
     */
    public boolean tryStartForeground() {
        try {
            startForeground(getForegroundId(), getInitialServiceNotification());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    int getForegroundId() {
        return FOREGROUND_ID;
    }

    /**
     * Stops the service unless it holds a connection or an update.
     */
    public void releaseConnection() {
        if (!isUpdating()) {
            stopForeground(true);
            stopSelf();
        }
    }

    public UUID getOperationId() {
        return null;
    }

    public int getCurrentZipNumber() {
        return -1;
    }

    public int getZipCount() {
        return -1;
    }

    public int getProgress() {
        return -1;
    }
}
