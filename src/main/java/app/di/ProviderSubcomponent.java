/*
 * Declares a Dagger Android injector for NameFragment, with a nested factory interface that
 * creates such injectors.
 */
package app.di;

import app.signup.NameFragment;
import dagger.android.AndroidInjector;

public interface ProviderSubcomponent extends AndroidInjector<NameFragment> {

  interface Builder extends AndroidInjector.Factory<NameFragment> {}
}
