/*
 * Declares a Dagger Android injector for ChangePasswordFragment, with a nested factory interface
 * that creates such injectors.
 */
package app.di;

import app.settings.ChangePasswordFragment;
import dagger.android.AndroidInjector;

public interface UpdateSubcomponent extends AndroidInjector<ChangePasswordFragment> {

  interface Builder extends AndroidInjector.Factory<ChangePasswordFragment> {}
}
