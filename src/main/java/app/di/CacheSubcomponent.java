/*
 * Declares a Dagger Android injector for AppPermissionsFragment, plus the nested factory interface
 * that creates such injectors.
 */
package app.di;

import device.pairing.fragments.AppPermissionsFragment;
import dagger.android.AndroidInjector;

public interface CacheSubcomponent extends AndroidInjector<AppPermissionsFragment> {

  interface Builder extends AndroidInjector.Factory<AppPermissionsFragment> {}
}
