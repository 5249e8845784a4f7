/*
 * Declares a Dagger Android injector for FcmHandler, with a nested factory interface that creates
 * such injectors.
 */
package app.di;

import dagger.android.AndroidInjector;
import tended.tended.fcm.FcmHandler;

public interface FcmHandlerSubcomponent extends AndroidInjector<FcmHandler> {

  interface Builder extends AndroidInjector.Factory<FcmHandler> {}
}
