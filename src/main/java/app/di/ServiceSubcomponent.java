/*
 * Declares a Dagger Android injector for HomeWrapperFragment, with a nested factory interface that
 * creates such injectors.
 */
package app.di;

import app.home.HomeWrapperFragment;
import dagger.android.AndroidInjector;

public interface ServiceSubcomponent extends AndroidInjector<HomeWrapperFragment> {

  interface Builder extends AndroidInjector.Factory<HomeWrapperFragment> {}
}
