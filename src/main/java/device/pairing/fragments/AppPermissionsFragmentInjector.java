/*
 * Assigns the package-private permissionChecker field of AppPermissionsFragment, which the
 * fragment needs before any permission check.
 */
package device.pairing.fragments;

import app.activity.sos.PermissionChecker;

public final class AppPermissionsFragmentInjector {
  public static void setPermissionChecker(AppPermissionsFragment instance,
      PermissionChecker permissionChecker) {
    instance.permissionChecker = permissionChecker;
  }
}
