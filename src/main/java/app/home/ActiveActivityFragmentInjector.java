/*
 * Assigns the package-private controller field from outside the fragment; call setController
 * before the fragment creates its view.
 */
package app.home;

import app.activity.sos.SosController;

public final class ActiveActivityFragmentInjector {

    public static void setController(ActiveActivityFragment instance, SosController controller) {
        instance.controller = controller;
    }

}
