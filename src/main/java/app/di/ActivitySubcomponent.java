/*
 * Declares a Dagger Android injector for ActiveActivityFragment, with a nested factory interface
 * that creates such injectors.
 */
package app.di;

import app.home.ActiveActivityFragment;
import dagger.android.AndroidInjector;

public interface ActivitySubcomponent extends AndroidInjector<ActiveActivityFragment> {

  interface Builder extends AndroidInjector.Factory<ActiveActivityFragment> {}
}
