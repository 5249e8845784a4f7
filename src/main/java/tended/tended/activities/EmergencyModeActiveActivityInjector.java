/*
 * Assigns the given SosController to an EmergencyModeActiveActivity's emergencyManager field,
 * supplied from outside the activity.
 */
package tended.tended.activities;

import app.activity.sos.SosController;

public final class EmergencyModeActiveActivityInjector {

  public static void inject(
      final EmergencyModeActiveActivity instance, final SosController emergencyManager) {
    instance.emergencyManager = emergencyManager;
  }
}
