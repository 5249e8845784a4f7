/*
 * Declares a Dagger Android injector for DfuService, with a nested factory interface that creates
 * such injectors.
 */
package app.di;

import dagger.android.AndroidInjector;
import tended.tended.bluetooth.DfuService;

public interface DfuServiceSubcomponent extends AndroidInjector<DfuService> {

  interface Builder extends AndroidInjector.Factory<DfuService> {}
}
