/*
 * Runs the pairing step that waits for the Bluetooth device to connect. Connection news arrives
 * three ways: connection-change broadcasts, the manager's active listener and its bind listener.
 * All of it ends in handleConnectionState, which maps a state code to a status text and to whether
 * Next is enabled. The connected flag that showStatus stores is what isSelected reports. Showing
 * the step either reports an already ready manager as connected or starts a scan, and hiding it
 * stops scanning.
 */
package device.pairing.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.di.ComponentMarker;
import support.broadcast.local.LocalBroadcasts;

import tended.tended.R;
import tended.tended.bluetooth.BluetoothDeviceManager;
import tended.tended.utils.flowview.UserFlowView;

@ComponentMarker
public class DeviceConnectFragment extends BaseFlowFragment implements BluetoothDeviceManager.BindListener {
    /**
     * Set through DeviceConnectFragmentInjector before the step is shown; onFlowShown and
     * onFlowHidden use it without a null check.
     */
    BluetoothDeviceManager connectionManager;

    private TextView statusView;
    private ImageView statusImage;
    private boolean connected = false;

    private BluetoothDeviceManager.ActiveListener connectionCallback = new BluetoothDeviceManager.ActiveListener() {
        @Override
        public void onActiveChanged(boolean isActive) {
            // Only a drop to inactive is handled, as code 3; becoming active is left to the
            // broadcast and bind paths.
            if (!isActive) {
                handleConnectionState(3);
            }
        }
    };

    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) return;

            if (intent.getAction().equals("tended.tended.info.connection_change")) {
                // A broadcast without the extra yields -1, which handleConnectionState ignores.
                int value = intent.getIntExtra("tended.tended.info.extra_data", -1);
                handleConnectionState(value);
            }
        }
    };

    private void showStatus(int text, boolean activateButton) {
        // Before onCreateView the views are null, but the flag and the Next button still update.
        if (statusView != null && statusImage != null) {
            statusView.setText(text);
            statusImage.setVisibility(activateButton ? View.VISIBLE : View.GONE);
        }

        connected = activateButton;
        if (flowListener != null) {
            flowListener.setNextEnabled(activateButton);
        }
    }

    private void handleConnectionState(int state) {
        // Codes 1 and 2 show connecting, 3 shows failed and 0 shows connected; only 0 enables
        // Next, and any other code leaves everything unchanged.
        switch (state) {
            case 1:
            case 2:
                showStatus(R.string.device_connecting, false);
                break;
            case 3:
                showStatus(R.string.connect_failed, false);
                break;
            case 0:
                showStatus(R.string.device_connected, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_pair_connecting;
    }

    @Override
    public Integer getSubtitleResId() {
        return R.string.connect_device_subtitle;
    }

    @Override
    public int getTitleResId() {
        return R.string.pair_device;
    }

    @Override
    public void onFlowHidden() {
        super.onFlowHidden();
        connectionManager.stopScanning();
        if (flowListener != null) {
            // showStatus may have left Next disabled, so it is re-enabled when this step is
            // hidden.
            flowListener.setNextEnabled(true);
        }
    }

    @Override
    public void onFlowShown() {
        super.onFlowShown();

        // The listeners are set before the ready check, so changes during the scan reach
        // handleConnectionState.
        connectionManager.setActiveListener(connectionCallback);
        connectionManager.setBindListener(this);

        if (connectionManager.isReady()) {
            handleConnectionState(0);
        } else {
            showStatus(R.string.device_searching, false);
            connectionManager.startScanWithOptions(30000, false, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (root != null) {
            statusView = root.findViewById(R.id.pairConnectionStatus);
            statusImage = root.findViewById(R.id.pairConnectionStatusImage);
        }
        return root;
    }

    @Override
    protected void attachFlowListener(UserFlowView.FlowCallbacks flowListener) {
        super.attachFlowListener(flowListener);
    }

    @Override
    public void onBindChanged(boolean available) {
        // A bind counts as connected only while the manager is also ready; otherwise it reports
        // code 3.
        handleConnectionState(available && connectionManager.isReady() ?
                0 : 3);
    }

    @Override
    public boolean isSelected() {
        return connected;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getContext() != null) {
            LocalBroadcasts.getInstance(getContext())
                    .unregisterReceiver(connectionReceiver);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getContext() != null) {
            // This receiver follows onStart and onStop, independent of the permission receiver
            // that the base class ties to flow visibility.
            LocalBroadcasts.getInstance(getContext())
                .registerReceiver(connectionReceiver, new IntentFilter("tended.tended.info.connection_change"));
        }
    }
}
