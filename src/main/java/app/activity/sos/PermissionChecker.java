package app.activity.sos;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationRequest;

public class PermissionChecker {

    /**
     * Every check returns false when fragment.z() is null.
     */
    public boolean checkAudioPermission(Fragment fragment) {
        if (fragment.z() == null) { return false; }

        return hasAudioPermission(fragment.z());
    }

    public boolean hasAudioPermission(Context context) {
        return b.h.e.b_2.a(context, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only if already granted. false means a request with code 14 was launched, and
     * the answer arrives later through the fragment.
     */
    public boolean requestAudioPermission(Fragment fragment) {
        if (checkAudioPermission(fragment)) { return true; }

        fragment.a(new String[]{Manifest.permission.RECORD_AUDIO}, 14);
        return false;
    }

    public boolean isBluetoothEnabled(Fragment fragment) {
        if (fragment.z() == null) { return false; }

        BluetoothManager btManager = (BluetoothManager)  fragment.z()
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
        if (fragment.z() == null) { return false; }

        return  b.h.e.b_2
            .a(fragment.z(), Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request code 12.
     */
    public boolean requestLocationPermission(Fragment fragment) {
        if (hasLocationPermission(fragment)) { return true; }

        fragment.a(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
        return false;
    }

    public boolean isLocationEnabled(Fragment fragment) {
        // A missing setting is reported and treated as location off.
        if (fragment.z() == null || fragment.s() == null) { return false; }

        int mode = Settings.Secure.LOCATION_MODE_OFF;
        try {
            mode = Settings.Secure.getInt(
                    fragment.z().getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            n.a.a_2.a(new RuntimeException("GPS Setting not found", e));
        }
        return mode != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * Returns true only when location is already on. Otherwise the answer arrives later under
     * request code 13.
     */
    public boolean requestLocationSettings(final Fragment fragment) {
        if (isLocationEnabled(fragment)) { return true; }

        com.google.android.gms.location.e_2.a_2 builder = new com.google.android.gms.location.e_2.a_2();
        LocationRequest request = new LocationRequest();
        // high accuracy priority
        request.c(100);
        builder.a(request);

        com.google.android.gms.location.d_2.b(fragment.z())
            .a(builder.a())
            .a(fragment.s(), new d.c.a.d.h.d_2() {
                @Override
                public void a(Exception e) {
                    // Resolvable failures show the system dialog. A failure to send that dialog is
                    // silently ignored.
                    if (e instanceof com.google.android.gms.common.api.j_2) {
                        try {
                            com.google.android.gms.common.api.j_2 resolvableException =
                                (com.google.android.gms.common.api.j_2) e;
                            fragment.a(resolvableException.a().getIntentSender(),
                                13, null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException ignored) {}
                    } else {
                        // Failures that cannot be resolved skip the dialog and go straight to
                        // fragment.a under the same code 13.
                        fragment.a(13, 14, null);
                    }
                }
            });
        return false;
    }
}
