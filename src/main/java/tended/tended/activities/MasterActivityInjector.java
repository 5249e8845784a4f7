/*
 * Fills two MasterActivity fields through static overloads that the argument type selects: a
 * SosController goes to userSession and a ServiceController goes to loginStatusProvider.
 */
package tended.tended.activities;

import app.activity.sos.ServiceController;
import app.activity.sos.SosController;

public final class MasterActivityInjector {

  public static void inject(final MasterActivity instance, final SosController userSession) {
    instance.userSession = userSession;
  }

  public static void inject(
      final MasterActivity instance, final ServiceController loginStatusProvider) {
    instance.loginStatusProvider = loginStatusProvider;
  }
}
