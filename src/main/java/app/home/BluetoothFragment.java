/*
 * Keeps a bound BluetoothService and a local broadcast receiver in step with the fragment
 * lifecycle, and forwards connection state and battery level to a ValueListener set through
 * setListener. The service is bound in onStart and unbound in onStop, with the bound flag tracking
 * the result. The receiver is registered in onResume and removed in onPause, and refreshStatus on
 * resume covers the gap. State 0 counts as connected and is the only state for which the service's
 * battery level is read; connection updates with any other state clear the level to null.
 * tryConnect runs a brief scan once the prerequisite checks pass, and permission and activity
 * results retry it.
 */
package app.home;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.activity.sos.PermissionChecker;
import app.callbacks.ValueListener;
import app.di.ComponentMarker;

import tended.tended.bluetooth.BluetoothDeviceManager;
import tended.tended.bluetooth.BluetoothService;

import uk.co.jalvibex.dfu.BaseDfuService;

/**
 * Fragment that updates the views for the Bluetooth connection state and battery level.
 */
@ComponentMarker
public class BluetoothFragment extends Fragment {

    /**
     * Injected by BluetoothFragmentInjector; onStart, onStop and tryConnect use these fields
     * without null checks.
     */
    protected BluetoothDeviceManager bluetoothConnector;

    protected PermissionChecker prerequisiteChecker;

    /**
     * Set only while connected to the service; reset to null when the connection ends or the
     * binding dies.
     */
    protected BluetoothService bluetoothService;

    private ValueListener listener;
    /**
     * True only when the last bindService call succeeded, so onStop unbinds only what was actually
     * bound.
     */
    private boolean bound = false;
    /**
     * Binds to the Bluetooth service so we can get the connection state and battery level. Rebinds if the binding dies.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder binder) {
            // A null name or binder is ignored, and bluetoothService is left unchanged.
            if (className == null || binder == null) {
                return;
            }
            // The binder is cast to BaseDfuService.LocalBinder, and the service it returns is cast
            // to BluetoothService.
            BaseDfuService.LocalBinder localBinder = (BaseDfuService.LocalBinder) binder;
            bluetoothService = (BluetoothService) localBinder.getService();

            //Update screen
            if (getActivity() != null) {
                // Views are updated on the UI thread. The battery is read only for state 0, while
                // updateConnectionState clears it for every other state.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int state = bluetoothService.getConnectionState();
                        updateConnectionState(state);
                        if (state == 0) {
                            updateBatteryLevel(bluetoothService.getBatteryLevel());
                        }
                    }
                });
            }
        }

        // Unbinds this connection, binds a fresh one with the same flag, and stores whether the
        // new bind succeeded.
        private void rebind() {
            if (getContext() != null) {
                getContext().unbindService(this);
                Intent i = new Intent(getActivity(), BluetoothService.class);
                bound = getContext().bindService(i, serviceConnection, Context.BIND_ABOVE_CLIENT);
            }
        }

        public void onBindingDied(ComponentName componentName) {
            bluetoothService = null;
            rebind();
        }

        public void onServiceDisconnected(ComponentName className) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reports state 3, the same index refreshStatus uses when no service is
                        // bound.
                        updateConnectionState(3);
                    }
                });
            }
            bluetoothService = null;
        }


    };

    /**
     * Receives broadcasts that notify connection state and battery level
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction() == null) {
                return;
            } else if (intent.getAction().equals("tended.tended.info.connection_change")) {
                // A missing extra gives -1: the connection text is left as it was and the battery
                // shows a dash.
                int state = intent.getIntExtra("tended.tended.info.extra_data", -1);
                updateConnectionState(state);
            } else if (intent.getAction().equals("tended.tended.info.battery_level_update")) {
                int level = intent.getIntExtra("tended.tended.info.extra_data", -1);
                updateBatteryLevel(level);
            }
        }
    };

    /**
     * Only checks Bluetooth, location permission and location services; nothing is requested,
     * which suits automatic connect attempts.
     */
    private boolean allPrerequisitesMet() {
        return prerequisiteChecker.isBluetoothEnabled(this) && prerequisiteChecker.hasLocationPermission(this)
                && prerequisiteChecker.isLocationEnabled(this);
    }

    /**
     * The request variants are used for user-initiated connects. The && chain stops at the first
     * call that returns false, so later requests are not made until the earlier ones return true.
     */
    private boolean allScanPrerequisitesMet() {
        return prerequisiteChecker.requestBluetoothEnable(this) && prerequisiteChecker.requestLocationPermission(this)
                && prerequisiteChecker.requestLocationSettings(this);
    }

    private void updateBatteryLevel(int level) {
        if (listener != null) {
            listener.onValueChanged(level);
        }
    }

    /**
     * Returns null whenever the service is not connected.
     */
    protected BluetoothDevice getConnectedDevice2() {
        if (bluetoothService != null) {
            return bluetoothService.getDevice();
        } else {
            return null;
        }
    }

    private IntentFilter createStatusFilter() {
        IntentFilter i = new IntentFilter();
        i.addAction("tended.tended.info.connection_change");
        i.addAction("tended.tended.info.battery_level_update");
        return i;
    }

    /**
     * Without a service, reports index 3 and a null level. With a service, reports its state, plus
     * its battery level for state 0 and null otherwise.
     */
    protected void refreshStatus() {

        if (listener == null) {
            return;
        }

        if (bluetoothService == null) {
            listener.onIndexChanged(3);
        } else {

            listener.onIndexChanged(bluetoothService.getConnectionState());

            if (bluetoothService.getConnectionState() == 0) { //Connected
                listener.onValueChanged(bluetoothService.getBatteryLevel());
                return;
            }
        }

        //Fallthrough code also for null bluetooth service
        listener.onValueChanged(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result for request code 11 or 13 retries the connect as a user request.
        if ((requestCode == 11 || requestCode == 13) && resultCode == Activity.RESULT_OK) {
            tryConnect(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 12:

                // An empty result array, as Android delivers when the request is interrupted, is
                // ignored.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tryConnect(true);
                }

        }
    }

    protected void setListener(ValueListener listener) {
        this.listener = listener;
    }

    /**
     * Updates views for the connection state.
     *
     * @param state connection state index
     */
    protected void updateConnectionState(int state) {

        if (listener == null) {
            return;
        }

        // Non-zero states clear the battery text by sending null.
        listener.onIndexChanged(state);

        if (state == 0) { //Connected
            return;
        }

        listener.onValueChanged(null);

    }

    @Override
    public void onPause() {
        super.onPause();
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(statusReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            // Broadcasts sent while paused are missed, so refreshStatus reloads the current state
            // straight after registering.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(statusReceiver, this.createStatusFilter());
        }
        refreshStatus();
    }

    void tryConnect(boolean userRequest) {
        // No connect attempt while BluetoothService.isUpdateInProgress() is true.
        if (BluetoothService.isUpdateInProgress()) return;

        // User requests may prompt for Bluetooth, permission and location settings; automatic
        // attempts proceed only when all three are already in place.
        if (userRequest) {
            if (!allScanPrerequisitesMet()) {
                return;
            }
        } else if (!allPrerequisitesMet()) {
            return;
        }
        bluetoothConnector.scanBriefly();
    }

        @Override
    public void onStart() {
        super.onStart();

        Intent i = new Intent(getActivity(), BluetoothService.class);

        if (getContext() != null) {
            // bluetoothConnector is bound alongside the service and is unbound with it in onStop.
            bound = getContext().bindService(i, serviceConnection, Context.BIND_ABOVE_CLIENT);
            bluetoothConnector.bindService();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // bound is reset even when no unbind happened, so the next onStart begins with a fresh
        // flag.
        if (getContext() != null && bound) {
            getContext().unbindService(serviceConnection);
            bluetoothConnector.unbindService();
        }
        bound = false;
    }
}
