package app.activity.sos;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.tasks.OnFailureListener;

import app.logging.CrashReporter;

public class PermissionChecker {

    /**
     * Every check returns false when fragment.getContext() is null.
     */
    public boolean checkAudioPermission(Fragment fragment) {
        if (fragment.getContext() == null) { return false; }

        return hasAudioPermission(fragment.getContext());
    }

    public boolean hasAudioPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only if already granted. false means a request with code 14 was launched, and
     * the answer arrives later through the fragment.
     */
    public boolean requestAudioPermission(Fragment fragment) {
        if (checkAudioPermission(fragment)) { return true; }

        fragment.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 14);
        return false;
    }

    public boolean isBluetoothEnabled(Fragment fragment) {
        if (fragment.getContext() == null) { return false; }

        BluetoothManager btManager = (BluetoothManager)  fragment.getContext()
            .getSystemService(Context.BLUETOOTH_SERVICE);

        BluetoothAdapter btAdapter = btManager != null ? btManager.getAdapter() : null;

        return btAdapter != null && btAdapter.isEnabled();
    }

    /**
     * The result arrives later under request code 11.
     */
    public boolean requestBluetoothEnable(Fragment fragment) {
        if (isBluetoothEnabled(fragment)) { return true; }

        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        fragment.startActivityForResult(enableBtIntent, 11);
        return false;
    }

    public boolean hasLocationPermission(Fragment fragment) {
        if (fragment.getContext() == null) { return false; }

        return  ContextCompat
            .checkSelfPermission(fragment.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request code 12.
     */
    public boolean requestLocationPermission(Fragment fragment) {
        if (hasLocationPermission(fragment)) { return true; }

        fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
        return false;
    }

    public boolean isLocationEnabled(Fragment fragment) {
        // A missing setting is reported and treated as location off.
        if (fragment.getContext() == null || fragment.getActivity() == null) { return false; }

        int mode = Settings.Secure.LOCATION_MODE_OFF;
        try {
            mode = Settings.Secure.getInt(
                    fragment.getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            CrashReporter.error(new RuntimeException("GPS Setting not found", e));
        }
        return mode != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * Returns true only when location is already on. Otherwise the answer arrives later under
     * request code 13.
     */
    public boolean requestLocationSettings(final Fragment fragment) {
        if (isLocationEnabled(fragment)) { return true; }

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        LocationRequest request = new LocationRequest();
        // high accuracy priority
        request.setPriority(100);
        builder.addLocationRequest(request);

        LocationServices.getSettingsClient(fragment.getContext())
            .checkLocationSettings(builder.build())
            .addOnFailureListener(fragment.getActivity(), new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Resolvable failures show the system dialog. A failure to send that dialog is
                    // silently ignored.
                    if (e instanceof ResolvableApiException) {
                        try {
                            ResolvableApiException resolvableException =
                                (ResolvableApiException) e;
                            fragment.startIntentSenderForResult(resolvableException.getResolution().getIntentSender(),
                                13, null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException ignored) {}
                    } else {
                        // Failures that cannot be resolved skip the dialog and go straight to
                        // fragment.onActivityResult under the same code 13.
                        fragment.onActivityResult(13, 14, null);
                    }
                }
            });
        return false;
    }
}
