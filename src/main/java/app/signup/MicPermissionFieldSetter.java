/*
 * Static setters that let outside code inject the view model factory and the permission checker
 * into MicPermissionFragment's package-private fields.
 */
package app.signup;

import androidx.lifecycle.ViewModelProvider;

import app.activity.sos.PermissionChecker;

public final class MicPermissionFieldSetter {

    public static void setViewModelFactory(MicPermissionFragment fragment, ViewModelProvider.Factory factory) {
        fragment.viewModelFactory = factory;
    }

    public static void setPermissionGate(MicPermissionFragment fragment, PermissionChecker permissionGate) {
        fragment.permissionGate = permissionGate;
    }

}
