/*
 * Runs the firmware update step of pairing. Showing it binds to BluetoothService and DfuService
 * through one ServiceConnection. The Bluetooth binding yields the device, the view model's result
 * for that device decides whether to update, and startDfuService swaps the Bluetooth service for
 * the DFU service. Progress then comes from the DFU binder's snapshot and from local broadcasts,
 * both fed through handleProgress and showUpdateProgress into the single state field. setState
 * turns that state into title, subtitle and button changes, and the DFU operation id is saved so a
 * recreated fragment can pick up a finished result.
 */
package device.pairing.fragments;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import java.util.UUID;

import app.di.ComponentMarker;
import app.account.viewmodels.BluetoothViewModel;
import support.broadcast.local.LocalBroadcasts;

import tended.tended.R;
import tended.tended.bluetooth.BluetoothService;
import tended.tended.bluetooth.DfuService;
import uk.co.jalvibex.dfu.BaseDfuService;
import uk.co.jalvibex.dfu.BindableService;

@ComponentMarker
public class DeviceUpdateFragment extends BaseFlowFragment {
    /**
     * The state field starts at 0, which has no constant here; for it the title and subtitle use
     * their default strings.
     */
    private static final int STATE_UPDATING = 1;
    private static final int STATE_COMPLETE = 2;
    private static final int STATE_ALREADY_UP_TO_DATE = 3;
    private static final int STATE_RECONNECTING = 4;
    private static final int STATE_CANCELLED = 5;
    private static final int STATE_FAILED = 6;
    private static final int STATE_NO_NETWORK = 7;

    /**
     * Injected by DeviceUpdateFragmentInjector; it must be set before onCreate, which uses it to
     * build the view model.
     */
    ViewModelProvider.Factory viewModelFactory;

    private TextView percentageView;
    private TextView statusView;
    private ProgressBar currentProgressBar;
    private ProgressBar allProgressBar;

    private BluetoothService bluetoothService;
    private BluetoothViewModel viewModel;
    private int state = 0;

    /**
     * Set by showUpdateProgress to currentIndex minus one and counted by updatePercentage as
     * packages already finished; null until the first package report.
     */
    private Integer remainingUpdates;
    /**
     * Share of the overall bar per package, fixed by the first package report; 4 packages give
     * 0.25.
     */
    private Float updateWeight;

    /**
     * Recorded only when bindService succeeds, so onFlowHidden unbinds only after a real bind.
     */
    private boolean bluetoothBound = false;
    private boolean dfuBound = false;
    /**
     * Read from the fragment arguments in onCreateView; when true, the device goes straight to the
     * DFU service without the view model check.
     */
    private boolean skipToDfu = false;
    /**
     * Operation id of the connected DFU service, kept across recreation. Once it is set,
     * BluetoothService connections are ignored, and onFlowShown uses it to look up a result
     * reached while the fragment was away.
     */
    private UUID dfuServiceUuid = null;

    /**
     * Both bindings share this connection, so every callback tells the services apart by class
     * name through isComponent.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        private void handleServiceGone(ComponentName componentName) {
            if (componentName == null) {
                return;
            }
            // Only losing DfuService while checking or updating counts as failure; after a final
            // state, or for BluetoothService, the loss is ignored.
            if (isComponent(componentName, DfuService.class)
                    &&
                    (state == 0 || state == STATE_UPDATING)) {
                setState(STATE_FAILED);
            }
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // A connection with no name or no binder is treated as a failed update.
            if (componentName == null || iBinder == null) {
                setState(STATE_FAILED);
                return;
            }

            // Both services must hand back a BindableService.LocalBinder; any other binder type
            // throws ClassCastException here.
            BindableService.LocalBinder binder = (BindableService.LocalBinder) iBinder;
            if (isComponent(componentName, BluetoothService.class)
                    && dfuServiceUuid == null) {
                bluetoothService = (BluetoothService) binder.getService();
                BluetoothDevice device = bluetoothService.getDevice();
                // When the service has no device there is nothing to update, so the step fails.
                if (device == null) {
                    setState(STATE_FAILED);
                    return;
                }

                connectToDevice(device);
            } else if (isComponent(componentName, DfuService.class)) {
                BaseDfuService service = (DfuService) binder.getService();
                dfuServiceUuid = service.getOperationId();

                int currentIndex = service.getCurrentZipNumber();
                int totalFirmwares = service.getZipCount();
                int progress = service.getProgress();
                // If any of the three values is -1 the state is left alone and the broadcasts
                // drive the screen.
                if (currentIndex == -1 || totalFirmwares == -1 || progress == -1) {
                    return;
                }

                // The binder snapshot is replayed as if the package and progress broadcasts had
                // arrived, so a step shown mid-update catches up at once.
                showUpdateProgress(currentIndex, totalFirmwares);
                setState(STATE_UPDATING);
                handleProgress(progress);
            }
        }

        @Override
        public void onBindingDied(ComponentName componentName) {
            handleServiceGone(componentName);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            handleServiceGone(componentName);
        }
    };

    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skipped once the fragment has no context, since both handlers end in getString.
            if (getContext() == null) {
                return;
            }

            int value;
            // The package extra wins when both extras are present. It is read as index then total
            // with no length check, so senders must put at least two values.
            if (intent.hasExtra("tended.tended.extra.current_update")) {
                int[] updateInfo = intent.getIntArrayExtra("tended.tended.extra.current_update");
                int currentIndex = updateInfo[0];
                int totalFirmwares = updateInfo[1];
                showUpdateProgress(currentIndex, totalFirmwares);
            } else if (intent.hasExtra("tended.tended.extra.progress_data")) {
                value = intent.getIntExtra("tended.tended.extra.progress_data", 0);
                handleProgress(value);
            }
        }
    };

    private void disconnectBluetooth() {
        // Only when bound and after the service object arrived through onServiceConnected.
        if (bluetoothBound && bluetoothService != null) {
            bluetoothService.disconnect();
        }
    }

    private void showUpdateProgress(int currentIndex, int totalFirmwares) {
        // Fixed on the first report, so a later different total doesn't change the per-package
        // share.
        if (this.updateWeight == null) {
            this.updateWeight = 1f / totalFirmwares;
        }

        // For example, package 2 of 4 sets remainingUpdates to 1 and the weight to 0.25.
        remainingUpdates = currentIndex - 1;
        setStatusText(getString(R.string.installing_update_progress,
                currentIndex, totalFirmwares));

        setState(STATE_UPDATING);
    }


    /**
     * With skipToDfu the device address goes to the DFU service at once. Otherwise the view
     * model's result code for the device decides: 0 starts the update; 1, 2 and 3 end in already
     * up to date, failed or no network and disconnect Bluetooth; other codes change nothing.
     */
    private void connectToDevice(BluetoothDevice device) {
        if (skipToDfu) {
            startDfuService(device.getAddress());
        } else {
            LiveData<Integer> liveData = viewModel.getSignalStrength(device);
            liveData.observe(DeviceUpdateFragment.this, new Observer<Integer>() {
                @Override
                public void onChanged(Integer event) {
                    // Removing itself first makes this a one-shot observer, so only the first
                    // emitted value is acted on.
                    liveData.removeObserver(this);
                    switch (event) {
                        case 0:
                            startDfuService(device.getAddress());
                            break;
                        case 1:
                            setState(STATE_ALREADY_UP_TO_DATE);
                            disconnectBluetooth();
                            break;
                        case 2:
                            setState(STATE_FAILED);
                            disconnectBluetooth();
                            break;
                        case 3:
                            setState(STATE_NO_NETWORK);
                            disconnectBluetooth();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    private void setBarProgress(ProgressBar bar, int value, boolean animate) {
        // The animating setProgress overload exists from API 24; older versions set the value
        // without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            bar.setProgress(value, animate);
        } else {
            bar.setProgress(value);
        }
    }

    private void setStatusText(CharSequence text) {
        if (statusView != null) {
            statusView.setText(text);
        }
    }

    private boolean isComponent(ComponentName componentName, Class<?> componentClass) {
        return componentName.getClassName().equals(componentClass.getCanonicalName());
    }

    private boolean bindToService(Class<? extends Service> componentClass) {
        if (getContext() == null) {
            return false;
        }
        Intent bleIntent = new Intent(getContext(), componentClass);
        // Returns false without a context or when bindService cannot bind; the connection then
        // reports back asynchronously through serviceConnection.
        return getContext().bindService(bleIntent, serviceConnection, Context.BIND_ABOVE_CLIENT);
    }

    private void updatePercentage(Integer percentage) {
        if (percentageView == null) {
            return;
        }

        // Null clears the text and resets both bars to 0; setState passes null when leaving the
        // updating state.
        if (percentage == null) {
            percentageView.setText("");

            setBarProgress(currentProgressBar, 0, false);
            setBarProgress(allProgressBar, 0, false);
        } else {
            percentageView.setText(getString(R.string.battery_percentage_placeholder, percentage));

            setBarProgress(currentProgressBar, percentage, true);
            // The overall bar needs both package values, so before the first package report only
            // the current bar moves.
            if (remainingUpdates != null && updateWeight != null) {
                // For example, with 4 packages (weight 0.25), on package 2 (remainingUpdates 1) at
                // 40%: 0.25 + 0.4 * 0.25 = 0.35, so the overall bar shows 35.
                float pastUpdates = remainingUpdates * updateWeight;
                float currentValue = (percentage / 100f) * updateWeight;
                setBarProgress(allProgressBar, (int) ((pastUpdates + currentValue)
                        * 100), true);
            }
        }
    }

    private void startDfuService(String deviceAddress) {

        setState(STATE_UPDATING);
        if (getContext() == null) {
            setState(STATE_FAILED);
            return;
        }

        // BluetoothService is stopped with its stop action before DfuService is started for the
        // same device address.
        Intent bluetoothService = new Intent(getContext(), BluetoothService.class);
        bluetoothService.setAction("tended.tended.action.stop_service");
        getContext().stopService(bluetoothService);

        Intent dfuIntent = new Intent(getContext(), DfuService.class);
        dfuIntent.setAction("tended.tended.action.start_foreground");
        dfuIntent.putExtra("tended.tended.extra.device_address", deviceAddress);

        // From API 26 the service is started with startForegroundService, which obliges it to call
        // startForeground shortly after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getContext().startForegroundService(dfuIntent);
        } else {
            getContext().startService(dfuIntent);
        }
    }

    private void handleProgress(int progress) {
        // negative progress values report how the update ended
        if (progress < 0) {
            // -1 means complete and -3 means cancelled; every other negative value, such as -2,
            // counts as failed.
            switch (progress) {
                case -3:
                    setState(STATE_CANCELLED);
                    break;
                case -1:
                    setState(STATE_COMPLETE);
                    break;
                default:
                    setState(STATE_FAILED);
                    break;
            }
        } else {
            // The percentage is drawn before setState; entering or staying in the updating state
            // never clears it.
            updatePercentage(progress);
            setState(STATE_UPDATING);
        }
    }

    private void setState(int state) {
        // A repeated state returns here, so the subtitle refresh and the clearing run once per
        // change.
        if (state == this.state) {
            return;
        }
        this.state = state;
        if (flowListener != null) {
            flowListener.refreshSubtitle();
        }

        // Every state but updating clears the status text and both bars.
        if (this.state != STATE_UPDATING) {
            setStatusText("");
            updatePercentage((Integer)null);
        }

        // Final states enable Next; nothing here disables it, which onFlowShown does.
        if (isSelected() && flowListener != null) {
            flowListener.setNextEnabled(true);
        }
    }

    @Override
    public int getButtonTextResId() {
        return R.string.done;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_device_update;
    }

    @Override
    public Integer getSubtitleResId() {
        // Read by the flow after refreshSubtitle; 0 and unlisted values fall to the default.
        switch (state) {
            case STATE_COMPLETE:
                return R.string.updates_successfully_installed;
            case STATE_ALREADY_UP_TO_DATE:
                return R.string.device_already_up_to_date;
            case STATE_UPDATING:
                return R.string.keep_device_on;
            case STATE_RECONNECTING:
                return R.string.attempted_to_reconnect;
            case STATE_CANCELLED:
                return R.string.update_cancelled_subtitle;
            case STATE_FAILED:
                return R.string.update_failed_subtitle;
            case STATE_NO_NETWORK:
                return R.string.update_failed_no_network_subtitle;
        }
        return R.string.device_update_subtitle;
    }

    @Override
    public int getTitleResId() {
        switch (state) {
            case STATE_UPDATING:
                return R.string.installing_firmware;
            case STATE_COMPLETE:
                return R.string.updates_installed;
            case STATE_ALREADY_UP_TO_DATE:
                return R.string.no_update_required;
            case STATE_RECONNECTING:
                return R.string.searching_for_device;
            case STATE_CANCELLED:
                return R.string.update_cancelled;
            case STATE_NO_NETWORK:
                return R.string.update_failed_no_network;
            case STATE_FAILED:
                return R.string.update_failed;
        }
        return R.string.checking_for_updates;
    }

    @Override
    void onPermissionsChanged() {
        //don't do anything here
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (root != null) {
            percentageView = root.findViewById(R.id.pairUpdatePercentage);
            statusView = root.findViewById(R.id.pairUpdateStatus);
            currentProgressBar = root.findViewById(R.id.pairUpdateProgressCurrentUpdate);
            allProgressBar = root.findViewById(R.id.pairUpdateProgressAllUpdates);
        }

        if (getArguments() != null) {
            skipToDfu = getArguments().getBoolean("tended.tended.skip_to_dfu", false);
        }

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // viewModelFactory must already be injected when this runs.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(BluetoothViewModel.class);
        // Restores the DFU operation id so onFlowShown can pick up a result reached while the
        // fragment was gone.
        if (savedInstanceState != null) {
            String serviceUUID = savedInstanceState.getString("dfu_service_uuid", null);
            if (serviceUUID != null) {
                dfuServiceUuid = UUID.fromString(serviceUUID);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Nothing is saved until the DFU service has connected and handed over its id.
        if (dfuServiceUuid != null) {
            bundle.putString("dfu_service_uuid", dfuServiceUuid.toString());
        }
    }

    @Override
    public boolean isSelected() {
        // True for every final state; 0, updating and reconnecting keep Next disabled.
        return state == STATE_ALREADY_UP_TO_DATE
                || state == STATE_COMPLETE
                || state == STATE_FAILED
                || state == STATE_CANCELLED
                || state == STATE_NO_NETWORK;
    }

    @Override
    public void onFlowHidden() {
        super.onFlowHidden();
        // The shared connection is unbound with one call, and both flags are cleared together.
        if ((bluetoothBound || dfuBound) && getContext() != null) {
            getContext().unbindService(serviceConnection);
            bluetoothBound = false;
            dfuBound = false;
        }
        LocalBroadcasts.getInstance(getContext())
                .unregisterReceiver(progressReceiver);
    }

    @Override
    public void onFlowShown() {
        super.onFlowShown();
        if (dfuServiceUuid != null) {
            // A result that the view model holds for the saved operation is applied directly, and
            // binding, the receiver and the button changes are all skipped.
            Integer value = viewModel.getSignalForUuid(dfuServiceUuid);
            if (value != null) {
                handleProgress(value);
                return;
            }
        }

        // Each service that connects reports through serviceConnection: the Bluetooth side starts
        // the device check, and the DFU side replays any update it is running.
        if (bindToService(BluetoothService.class)) {
            bluetoothBound = true;
        }
        if (bindToService(DfuService.class)) {
            dfuBound = true;
        }

        LocalBroadcasts.getInstance(getContext())
                .registerReceiver(progressReceiver, new IntentFilter("tended.tended.broadcast.update_progress"));

        if (flowListener != null) {
            // Next stays off until setState reaches a final state, and Back is disabled from here.
            flowListener.setNextEnabled(false);
            flowListener.setBackDisabled(true);
        }
    }
}
