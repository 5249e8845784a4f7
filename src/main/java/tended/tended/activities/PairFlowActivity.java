/*
 * Runs device pairing as a paged flow of permissions, pairing start, device connect and device
 * update pages. Only the update page is shown when the intent carries the skip flag or the DFU
 * service is already running. Back moves one page at a time, except on the first two pages, where
 * the inherited handling applies, and after the flow reports back as disabled, when the whole task
 * affinity is closed. While started, Bluetooth state and location provider changes are rebroadcast
 * locally as a permission change. On pause, a running but unconnected Bluetooth service is told to
 * release its connection.
 */
package tended.tended.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import device.pairing.fragments.AppPermissionsFragment;
import device.pairing.fragments.DeviceConnectFragment;
import device.pairing.fragments.DeviceUpdateFragment;
import device.pairing.fragments.PairingStartFragment;

import tended.tended.R;
import tended.tended.bluetooth.BluetoothService;
import tended.tended.utils.flowview.HeaderSubtitleUserFlowView;
import tended.tended.utils.flowview.UserFlowView;

import uk.co.jalvibex.dfu.BaseDfuService;
import uk.co.jalvibex.dfu.DfuOrchestrator;

public class PairFlowActivity extends BaseFlowActivity implements UserFlowView.DisableBackListener {
    private HeaderSubtitleUserFlowView flowView2;
    /**
     * Set once back is disabled; from then on back closes the affinity instead of paging.
     */
    private boolean flowCompleted = false;
    /**
     * Registered in onStart and unregistered in onStop, so forwarding happens only while the
     * activity is started.
     */
    private BroadcastReceiver permissionChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // forward Bluetooth and location changes as a permission change broadcast
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(PairFlowActivity.this).sendBroadcast(new Intent("tended.tended.permission_change"));
        }
    };

    @Override
    public Object getFlowData() {
        return null;
    }

    @Override
    public void finishFlow(int resultCode, Intent resultData) {
        // Ignores the result code and data and just closes.
        finish();
    }

    @Override
    public void onBackDisabledChanged(boolean disable) {
        if(disable) {
            setBackArrowEnabled(false);
            flowCompleted = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Pages 0 and 1 fall to the inherited handling. This is checked before flowCompleted, so a
        // completed flow on those pages does not close the affinity.
        if(flowView2.getCurrentIndex() <= 1) {
            super.onBackPressed();
            return;
        }
        if(flowCompleted) {
            finishAffinity();
            return;
        }

        flowView2.goBack();
    }

    private class FlowPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * When true, the pager holds only the update page.
         */
        private final boolean skipToDfu;

        private FlowPagerAdapter(FragmentManager fm, boolean skipToDfu) {
            super(fm);

            this.skipToDfu = skipToDfu;
        }

        @Override
        public int getCount() {
            // One page in skip mode and four otherwise, in the order of the switch below.
            return skipToDfu ? 1 : 4;
        }

        @Override
        public Fragment getItem(int i) {

            if(skipToDfu) {
                if(i == 0) {
                    Fragment dfuFragment = new DeviceUpdateFragment();
                    Bundle bundle = new Bundle();
                    // The update page gets the same skip_to_dfu flag the intent can carry.
                    bundle.putBoolean("tended.tended.skip_to_dfu", true);
                    dfuFragment.setArguments(bundle);
                    return dfuFragment;
                }

                return null;
            }

            switch (i) {
                case 0: {

                    return new AppPermissionsFragment();
                }
                case 1: {
                    return new PairingStartFragment();
                }
                case 2: {
                    return new DeviceConnectFragment();
                }
                case 3: {
                    return new DeviceUpdateFragment();
                }
                default: {
                    return null;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pair_flow);
        flowView2 = findViewById(R.id.pairFlowUserFlowView);

        Bundle bundle = getIntent().getExtras();
        // && binds tighter than ||, so this is true when the intent flag is set or the DFU service
        // is active. For example, no extras but an active service still gives true.
        boolean skipToDfu = bundle != null && bundle.getBoolean("tended.tended.skip_to_dfu", false)
                || DfuOrchestrator.isServiceActive();

        setupFlowView(savedInstanceState, flowView2, new FlowPagerAdapter(getSupportFragmentManager(), skipToDfu));
        flowView2.setDisableBackListener(this);

        setupToolbar(R.id.master_toolbar);
        setHomeEnabled(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // make a running service that is not connected release its connection
        if(BluetoothService.isServiceRunning() && !BluetoothService.isConnected()) {
            Intent serviceIntent = new Intent(this, BluetoothService.class);
            bindService(serviceIntent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    BaseDfuService.LocalBinder binder = (BaseDfuService.LocalBinder) service;
                    BluetoothService bluetoothService = (BluetoothService) binder.getService();
                    bluetoothService.releaseConnection();

                    PairFlowActivity.this.unbindService(this);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            }, BIND_ABOVE_CLIENT);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter();
        // Bluetooth on/off and location provider changes both trigger the same local broadcast.
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(permissionChangeReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();

        unregisterReceiver(permissionChangeReceiver);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
