/*
 * Settings page that lists the device records stored in ItemViewModel and manages Bluetooth
 * actions for them. Tapping a record opens a single DeviceOverlayFragment, whose callbacks forget,
 * disconnect or reset through the inherited bluetoothConnector. The scan item toggles a brief scan
 * when no device is connected and records exist. It routes through AppPermissionsFragment with
 * request code 23 when location permission, Bluetooth or location are off. Connection status from
 * the parent's updateConnectionState flows into onIndexChanged, which updates the adapter's
 * selection, the scan label and any open overlay.
 */
package app.settings;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.callbacks.ValueListener;
import app.di.ComponentMarker;
import app.auth.FirmwareRecord;
import app.home.BluetoothFragment;
import device.pairing.fragments.AppPermissionsFragment;
import app.account.viewmodels.ItemViewModel;

import tended.tended.R;
import tended.tended.activities.PairFlowActivity;
import tended.tended.bluetooth.BluetoothDeviceManager;
import tended.tended.utils.DeviceListAdapter;
import tended.tended.utils.EditLauncher;
import tended.tended.utils.SettingsItem;

@ComponentMarker
public class DevicesSettingsFragment extends BluetoothFragment implements View.OnClickListener,
        BluetoothDeviceManager.ActiveListener, ValueListener, DeviceOverlayFragment.DeviceOverlayListener {

    /**
     * Package-private so DevicesSettingsFragmentInjector can set it before onCreate reads it.
     */
    ViewModelProvider.Factory viewModelFactory;

    private ItemViewModel viewModel;
    private DeviceListAdapter devicesAdapter;
    /**
     * Non-null while an overlay is shown; it blocks opening a second one and is cleared by
     * onOverlayDismissed.
     */
    private DeviceOverlayFragment deviceDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_settings_devices, container, false);
        // Registers for active-state changes so the scan label is reset whenever the connector's
        // state changes.
        bluetoothConnector.setActiveListener(this);
        setListener((ValueListener) this);
        RecyclerView devicesRecyclerView = rootView.findViewById(R.id.devicesRecyclerView);
        devicesRecyclerView.setHasFixedSize(true);
        devicesAdapter = new DeviceListAdapter(new DeviceListAdapter.OnDeviceClickListener() {
            @Override
            public void onDeviceClick(FirmwareRecord item) {
                showDeviceDialog(item);
            }
        });
        devicesRecyclerView.setAdapter(devicesAdapter);
        // Observed with the view lifecycle, so updates stop when the view is destroyed even though
        // the fragment lives on. An empty list shows the no-stored-devices label, and any record
        // hides it.
        viewModel.getItems().observe(getViewLifecycleOwner(), new Observer<List<FirmwareRecord>>() {
            @Override
            public void onChanged(List<FirmwareRecord> devices) {
                devicesAdapter.setDevices(devices);
                if (devices.size() > 0) {
                    rootView.findViewById(R.id.no_stored_devices_label).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.no_stored_devices_label).setVisibility(View.VISIBLE);
                }
            }
        });
        devicesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rootView.findViewById(R.id.scanForPreviousDevices).setOnClickListener(this);
        rootView.findViewById(R.id.pairNewDevice).setOnClickListener(this);
        rootView.findViewById(R.id.devicesHelp).setOnClickListener(this);
        return rootView;
    }

    /**
     * All three conditions must hold for a scan; if any is false, the user is sent to the
     * permissions screen instead.
     */
    private boolean allPrerequisitesMet() {
        return (prerequisiteChecker.hasLocationPermission(this) &&
                prerequisiteChecker.isBluetoothEnabled(this) &&
                prerequisiteChecker.isLocationEnabled(this));
    }

    /**
     * When the connector is not ready, opens the pairing activity, and REORDER_TO_FRONT brings an
     * existing instance forward rather than stacking a new one. When it is ready, only a toast
     * saying a device is already connected is shown.
     */
    private void createStatusFilter() {
        if (!bluetoothConnector.isReady()) {
            Intent startPairFlowIntent = new Intent(getActivity(), PairFlowActivity.class);
            startPairFlowIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(startPairFlowIntent);
        } else {
            Toast.makeText(getContext(), R.string.device_already_connected, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resets the scan item to its idle text in grey. The change is posted to the UI thread so this
     * can be called from connector callbacks, and it is skipped when the view is gone.
     */
    private void allScanPrerequisitesMet() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        SettingsItem scanForPreviousDevices = getView().findViewById(R.id.scanForPreviousDevices);
                        scanForPreviousDevices.setItemValue(getString(R.string.settings_scan_previous_devices));
                        scanForPreviousDevices.setItemValueColour(R.color.text_grey);
                    }
                }
            });
        }
    }

    /**
     * Does nothing without an activity and a context. If the prerequisites are met, it starts a
     * brief scan and marks the item as scanning in red. Otherwise it opens the permissions screen
     * with request code 23, which onActivityResult uses to retry.
     */
    private void startScan() {
        if (getActivity() != null && getContext() != null) {
            if (allPrerequisitesMet()) {
                bluetoothConnector.scanBriefly();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            SettingsItem scanForPreviousDevices = getView().findViewById(R.id.scanForPreviousDevices);
                            scanForPreviousDevices.setItemValue(getString(R.string.settings_scanning));
                            scanForPreviousDevices.setItemValueColour(R.color.emergency_red);
                        }
                    }
                });
            } else {
                EditLauncher.startEditForResult(AppPermissionsFragment.class, this, 23, null, false);
            }
        }
    }

    /**
     * Example: with no device connected, two stored records and no scan running, a scan starts. In
     * the same case while scanning, the scan stops and the label is reset. With no records, or
     * with a device already connected, a toast explains why nothing happens; only these toast
     * branches reach toast.show().
     */
    private void onScanClicked() {
        Toast toast;
        if (!bluetoothConnector.isReady()) {
            if (devicesAdapter.getItemCount() > 0) {
                if (!bluetoothConnector.isScanning()) {
                    startScan();
                } else {
                    bluetoothConnector.stopScanning();
                    allScanPrerequisitesMet();
                }
                return;
            } else {
                toast = Toast.makeText(getContext(), getString(R.string.no_stored_devices), Toast.LENGTH_LONG);
            }
        } else {
            toast = Toast.makeText(getContext(), R.string.device_already_connected, Toast.LENGTH_LONG);
        }
        toast.show();
    }

    /**
     * The record's position is passed as the device identifier argument, and the guard on
     * deviceDialog stops repeated taps from stacking dialogs while an overlay is open.
     */
    private void showDeviceDialog(FirmwareRecord device) {
        if (getFragmentManager() != null && deviceDialog == null) {
            Bundle args = new Bundle();
            args.putInt("device_identifier", device.getPosition());
            deviceDialog = new DeviceOverlayFragment();
            deviceDialog.setArguments(args);
            deviceDialog.show(getChildFragmentManager(), "SelectedDeviceDialog");
            getFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Retries the scan only if the permissions screen returned OK and every prerequisite now
        // holds; other request codes go to the parent.
        if (requestCode == 23) {
            if (resultCode == Activity.RESULT_OK && allPrerequisitesMet()) {
                startScan();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onValueChanged(Integer newIndex) {
    }

    /**
     * If the forgotten record matches the connected device, the device is disconnected before the
     * record is deleted. The match compares the device address with getFirmwareVersion().
     */
    @Override
    public void onForget(FirmwareRecord ble) {
        BluetoothDevice connectedDevice = getConnectedDevice();
        if (connectedDevice != null && connectedDevice.getAddress().equals(ble.getFirmwareVersion())) {
            onDisconnect();
        }
        // The record is removed whether or not it matched the connected device.
        viewModel.forgetItem(ble);
    }

    @Override
    public void onActiveChanged(boolean active) {
        // Any change in active state puts the scan item back to its idle text.
        allScanPrerequisitesMet();
    }

    /**
     * index is the connection status passed through updateConnectionState. Status 0 selects the
     * connected device in the list, when there is one, and resets the scan label. Status 3 clears
     * the selection, and other values change neither. Any open overlay is refreshed in every case.
     */
    @Override
    public void onIndexChanged(int index) {
        switch (index) {
            case 0:
                if (getConnectedDevice() != null) {
                    devicesAdapter.setSelectedDevice(getConnectedDevice());
                }
                allScanPrerequisitesMet();
                break;
            case 3:
                devicesAdapter.setSelectedDevice((BluetoothDevice) null);
                break;
        }
        if (deviceDialog != null) {
            deviceDialog.updateDeviceViews();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so viewModel exists before the list observer is registered.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(ItemViewModel.class);
    }

    @Override
    protected void updateConnectionState(int connectionStatus) {
        onIndexChanged(connectionStatus);
    }

    @Override
    public void onOverlayDismissed() {
        deviceDialog = null;
    }

    @Override
    public void onDisconnect() {
        bluetoothConnector.stopService();
    }

    @Override
    public void onReset() {
        bluetoothConnector.resetDevice();
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        return getConnectedDevice2();
    }

    @Override
    public void onClick(View v) {
        // The help item needs a context to open the support URL, so it does nothing while
        // detached.
        switch (v.getId()) {
            case R.id.scanForPreviousDevices:
                onScanClicked();
                break;
            case R.id.pairNewDevice:
                createStatusFilter();
                break;
            case R.id.devicesHelp:
                if (getContext() != null) {
                    EditLauncher.openUrl(getString(R.string.url_customer_support), getContext());
                }
                break;
        }
    }
}
