/*
 * Declares a Dagger Android injector for HomeFragment, with a nested factory interface that
 * creates such injectors.
 */
package app.di;

import app.home.HomeFragment;
import dagger.android.AndroidInjector;

public interface FragmentSubcomponent extends AndroidInjector<HomeFragment> {

  interface Builder extends AndroidInjector.Factory<HomeFragment> {}
}
