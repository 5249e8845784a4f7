/*
 * A bottom sheet with details and actions for one stored device, chosen by the int argument
 * "device_identifier". onCreateView loads that FirmwareRecord through ItemViewModel and fills in
 * the address, firmware and hardware lines. Actions go to the parent fragment, which must
 * implement DeviceOverlayListener and also supplies the currently connected BluetoothDevice. The
 * disconnect and reset rows appear only while that device's address equals the record's
 * getFirmwareVersion value. An update check reads one result code from countItems and shows a
 * toast or a dialog. Dismissing the sheet notifies the listener.
 */
package app.settings;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.account.viewmodels.ItemViewModel;
import app.auth.FirmwareRecord;
import app.di.ComponentMarker;

import tended.tended.R;
import tended.tended.activities.PairFlowActivity;
import tended.tended.utils.SettingsItem;

@ComponentMarker
public class DeviceOverlayFragment extends BottomSheetDialogFragment implements View.OnClickListener {
	/**
	 * Package-private so DeviceOverlayInjector can set it; it is read in onCreateView.
	 */
	ViewModelProvider.Factory viewModelFactory;

	/**
	 * The parent fragment, cast in onAttach.
	 */
	private DeviceOverlayListener listener;
	private ItemViewModel viewModel;
	private View disconnectView;
	private SettingsItem resetItem;
	/**
	 * Stays null until the load observer in onCreateView delivers a record.
	 */
	private FirmwareRecord selectedDevice;

	public interface DeviceOverlayListener {
		void onForget(FirmwareRecord firmwareRecord);
		void onDisconnect();
		void onReset();
		void onOverlayDismissed();
		BluetoothDevice getConnectedDevice();
	}

	/**
	 * Returns false when there is no listener, no loaded record, or no connected device. Otherwise
	 * it compares the connected address with the record's getFirmwareVersion value by exact,
	 * case-sensitive string equality.
	 */
	private boolean isSelectedDeviceConnected() {
		if(listener == null || selectedDevice == null)
			return false;

		BluetoothDevice dev = listener.getConnectedDevice();
		if(dev == null)
			return false;

		return dev.getAddress().equals(selectedDevice.getFirmwareVersion());
	}

	/**
	 * The observer removes itself after the first value, so each tap gives exactly one toast or
	 * dialog. It reads selectedDevice, so it depends on the record having loaded.
	 */
	private void observeFirmwareUpdate() {
		final LiveData<Integer> status = viewModel.countItems(selectedDevice.getFirmwareVersion());
		status.observe(getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public void onChanged(Integer numUpdates) {
				status.removeObserver(this);
				showUpdateStatus(numUpdates);
			}
		});
	}

	/**
	 * Code 2 and code 3 each show a toast and stop. Code 0 leads to the update-available dialog,
	 * and any other value leads to the no-update dialog.
	 */
	private void showUpdateStatus(Integer numUpdates) {
		// Bails out if the fragment is detached, because both the dialog and the toast need it
		// attached.
		if(getContext() == null || getActivity() == null) return;

		if(numUpdates == 2) {
			showToast(R.string.error_checking_for_updates);
			return;
		} else if(numUpdates == 3) {
			showToast(R.string.update_failed_no_network_subtitle);
			return;
		}

		boolean available = (numUpdates == 0);
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		if(available) {
			builder.setTitle(R.string.update_available);

			// Offers an immediate update only when the record's device is connected. That path
			// starts PairFlowActivity with "tended.tended.skip_to_dfu" set to true and then closes
			// this sheet.
			if(isSelectedDeviceConnected()) {
				builder.setMessage(R.string.update_available_device)
								.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										Intent intent = new Intent(getContext(), PairFlowActivity.class);
										intent.putExtra("tended.tended.skip_to_dfu", true);
										startActivity(intent);
										dismiss();
									}
								})
								.setNegativeButton(R.string.update_later, null);
			} else {
				builder.setMessage(R.string.update_available_not_connected);
				builder.setPositiveButton(R.string.ok, null);
			}
		} else {
			builder.setTitle(R.string.no_update_available);
			builder.setMessage(R.string.no_update_available_device);
			builder.setPositiveButton(R.string.ok, null);
		}

		builder.create().show();
	}

	private void showToast(@StringRes int resId) {
		Toast.makeText(getActivity(), resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns early until onCreateView has found the views. Each time the device is connected, the
	 * reset row goes back to enabled with its normal label, which clears the "resetting" state set
	 * in onClick.
	 */
	void updateDeviceViews() {
		if(disconnectView == null || resetItem == null)
			return;

		if(isSelectedDeviceConnected()) {
			disconnectView.setVisibility(View.VISIBLE);
			resetItem.setVisibility(View.VISIBLE);
			resetItem.setEnabled(true);
			resetItem.setItemValue(getString(R.string.reset_device));
		} else {
			disconnectView.setVisibility(View.GONE);
			resetItem.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_settings_device_overlay, container, false);
		// Unlike the other fragments, the view model is created here rather than in onAttach; it
		// is scoped to this fragment.
		viewModel = ViewModelProviders.of(this, viewModelFactory).get(ItemViewModel.class);
		disconnectView = v.findViewById(R.id.deviceOverlayDisconnect);
		resetItem = (SettingsItem)v.findViewById(R.id.deviceOverlayReset);
		Bundle bundle = getArguments();
		// A missing bundle or key gives -1, and -1 closes the sheet below.
		final int deviceId = (bundle != null)?bundle.getInt("device_identifier", -1):-1;

		if(deviceId != -1) {
			// Each emitted record refreshes every detail line and then the connection-dependent
			// rows.
			viewModel.loadItem(deviceId).observe(getViewLifecycleOwner(), new Observer<FirmwareRecord>() {
				@Override
				public void onChanged(FirmwareRecord firmwareRecord) {
					selectedDevice = firmwareRecord;

					TextView addr = v.findViewById(R.id.deviceOverlayMacAddress);
					addr.setText(getString(R.string.mac_address_placeholder, selectedDevice.getFirmwareVersion()));

					boolean hasFirmwareStr = false;
					TextView text = v.findViewById(R.id.deviceOverlayFirmware);
					if(selectedDevice.getProductCode() != null) {
						hasFirmwareStr = true;
						text.setText(getString(R.string.firmware_version_placeholder, selectedDevice.getProductCode()));
						text.setVisibility(View.VISIBLE);
					} else
						text.setVisibility(View.GONE);

					boolean hasProductIteration = false;
					text = v.findViewById(R.id.deviceOverlayHardware);
					if(selectedDevice.getProductIteration() != null) {
						hasProductIteration = true;
						// The hardware value is a Float formatted with Float.toString, so 2 shows
						// as "2.0".
						text.setText(getString(R.string.hardware_version_placeholder, Float.toString(selectedDevice.getProductIteration())));
						text.setVisibility(View.VISIBLE);
					} else
						text.setVisibility(View.GONE);

					// Updates are offered only when both firmware and hardware versions are known
					v.findViewById(R.id.deviceOverlayUpdates).setVisibility((hasFirmwareStr && hasProductIteration)?View.VISIBLE:View.GONE);

					updateDeviceViews();
				}
			});
		} else {
			// Closes the sheet when no device id was given; the click listeners below are still
			// attached.
			dismiss();
		}

		v.findViewById(R.id.deviceOverlayDisconnect).setOnClickListener(this);
		v.findViewById(R.id.deviceOverlayForget).setOnClickListener(this);
		v.findViewById(R.id.deviceOverlayRename).setOnClickListener(this);
		v.findViewById(R.id.deviceOverlayReset).setOnClickListener(this);
		v.findViewById(R.id.deviceOverlayUpdates).setOnClickListener(this);

		// Rename option is hidden
		v.findViewById(R.id.deviceOverlayRename).setVisibility(View.GONE);

		return v;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			// A parent that does not implement the interface is rethrown with a message. A null
			// parent leaves listener null, which isSelectedDeviceConnected treats as not
			// connected.
			listener = (DeviceOverlayListener)getParentFragment();
		} catch(ClassCastException e) {
			throw new ClassCastException(getContext().toString() + "must implement DeviceDialogListener");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.deviceOverlayDisconnect:
				listener.onDisconnect();
				dismiss();
				break;
			case R.id.deviceOverlayForget:
				listener.onForget(selectedDevice);
				dismiss();
				break;
			case R.id.deviceOverlayReset:
				listener.onReset();
				// The reset row stays disabled and shows "resetting" until updateDeviceViews next
				// runs.
				resetItem.setEnabled(false);
				resetItem.setItemValue(getString(R.string.resetting_device));
				break;
			case R.id.deviceOverlayUpdates:
				// Each tap starts a new one-shot observation of the update count.
				observeFirmwareUpdate();
				break;
			default:
				break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The listener is told only after the base class has handled the dismissal.
		listener.onOverlayDismissed();
	}
}
