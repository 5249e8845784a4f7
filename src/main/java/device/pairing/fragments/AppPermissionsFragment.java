/*
 * Runs a pairing step that shows which of location access and Bluetooth still need the user's
 * action, and requests them when the user advances. isSelected fires the requests. The result
 * callbacks clear awaitingPermissionResult and move the flow on when a request is granted, and
 * permission-change broadcasts from BaseFlowFragment refresh the groups. Once Bluetooth is on and
 * location is both permitted and enabled, the step asks the flow to go back.
 */
package device.pairing.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.callbacks.PositionProvider;
import app.di.ComponentMarker;
import app.activity.sos.PermissionChecker;

import tended.tended.R;

@ComponentMarker
public class AppPermissionsFragment extends BaseFlowFragment implements PositionProvider {
    /**
     * Set through AppPermissionsFragmentInjector; every permission check and request here goes
     * through it, so it must be injected before the step is shown.
     */
    PermissionChecker permissionChecker;

    private View locationGroup;
    private View bluetoothGroup;
    /**
     * True from a failed isSelected until a matching result arrives; while set, permission
     * broadcasts refresh the views but don't call notifyIfAllGranted.
     */
    private boolean awaitingPermissionResult = false;

    private void notifyIfAllGranted() {
        if (permissionChecker.isBluetoothEnabled(this)
                && permissionChecker.hasLocationPermission(this)
                && permissionChecker.isLocationEnabled(this)
                && flowListener != null) {
            flowListener.goBack();
        }
    }

    private void updatePermissionViews() {
        // The groups exist only after onCreateView has found them, so earlier calls do nothing.
        if (locationGroup == null || bluetoothGroup == null){
            return;
        }

        // Location shows when either the permission is missing or location is switched off;
        // Bluetooth shows when Bluetooth is off.
        setGroupVisible(locationGroup,
                !permissionChecker.hasLocationPermission(this)
                        || !permissionChecker.isLocationEnabled(this));
        setGroupVisible(bluetoothGroup,
                !permissionChecker.isBluetoothEnabled(this));
    }

    private void setGroupVisible(View group, boolean visible) {
        group.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getButtonTextResId() {
        return R.string.enable_settings;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_app_permissions;
    }

    @Override
    public int getTitleResId() {
        return R.string.app_permissions;
    }

    @Override
    public void onFlowShown() {
        super.onFlowShown();
        updatePermissionViews();
        // Runs after the base class has registered its receiver, so a step that is already
        // satisfied goes back at once.
        notifyIfAllGranted();
    }

    @Override
    void onPermissionsChanged() {
        updatePermissionViews();
        if (!awaitingPermissionResult) {
            notifyIfAllGranted();
        }
    }

    @Override
    public int getPosition() {
        return -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (root != null) {
            locationGroup = root.findViewById(R.id.permission_location_group);
            bluetoothGroup = root.findViewById(R.id.permission_bluetooth_group);
        }
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 11 and 13 come back here and code 12 through onRequestPermissionsResult; a
        // result that is not OK only clears the waiting flag.
        if ((requestCode == 11
                || requestCode == 13)) {
            awaitingPermissionResult = false;
            if (resultCode == Activity.RESULT_OK && flowListener != null) {
                flowListener.goNext();
                updatePermissionViews();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 12) {
            awaitingPermissionResult = false;
            // An empty grantResults array counts as not granted, and only the first entry is
            // checked.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && flowListener != null) {
                flowListener.goNext();
                updatePermissionViews();
            }
        }
    }

    @Override
    public boolean isSelected() {
        // The && chain stops at the first request that returns false, so Bluetooth is asked for
        // before location permission, and location settings only once both earlier calls return
        // true.
        boolean success = permissionChecker.requestBluetoothEnable(this)
                && permissionChecker.requestLocationPermission(this)
                && permissionChecker.requestLocationSettings(this);

        if (!success) {
            awaitingPermissionResult = true;
        }

        return success;
    }
}
