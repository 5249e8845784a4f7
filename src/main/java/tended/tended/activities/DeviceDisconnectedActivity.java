/*
 * Shows a screen while the Bluetooth device is disconnected and closes it once the connection
 * returns, or when the user dismisses it or asks to reconnect. While resumed it listens for local
 * connection-change broadcasts, and on each resume it asks BluetoothDeviceManager whether the
 * device is ready. Closing by reconnect sets result 32; the other paths finish without setting a
 * result.
 */
package tended.tended.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import javax.inject.Inject;

import app.di.ComponentMarker;

import tended.tended.R;
import tended.tended.bluetooth.BluetoothDeviceManager;

@ComponentMarker
public class DeviceDisconnectedActivity extends AppCompatActivity implements View.OnClickListener {

    private BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the connection-change action is handled; a missing status extra reads as -1 and
            // is ignored.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("tended.tended.info.connection_change")) {
                int status = intent.getIntExtra("tended.tended.info.extra_data", -1);
                onConnectionStatus(status);
            }
        }
    };

    @Inject BluetoothDeviceManager bluetoothConnection;

    /**
     * -1 means leave the result unset, so the caller gets any result set earlier or the platform's
     * default canceled result.
     */
    private void finishWithResult(int result) {
        if (result != -1) {
            setResult(result);
        }
        finish();
    }

    /**
     * Status 0 is the only one that closes the screen.
     */
    private void onConnectionStatus(int status) {
        if (status == 0) {
            finishWithResult(-1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.disconnectScreenDismissButton:
                finishWithResult(-1);
                break;
            case R.id.disconnectScreenReconnectButton:
                finishWithResult(32);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_disconnected);

        // setStatusBarColor exists only from Lollipop on, so older devices keep the default bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.tended_blue));
        }

        findViewById(R.id.disconnectScreenReconnectButton).setOnClickListener(this);
        findViewById(R.id.disconnectScreenDismissButton).setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so broadcasts are handled only while the
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(disconnectReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before the readiness check, so a change reported after the check is still
        // caught.
        LocalBroadcastManager.getInstance(this).registerReceiver(disconnectReceiver, new IntentFilter("tended.tended.info.connection_change"));

        // Finish with cancel if we're now connected
        if (bluetoothConnection.isReady()) {
            finishWithResult(-1);
        }
    }
}
