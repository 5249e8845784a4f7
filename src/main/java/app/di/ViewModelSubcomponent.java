/*
 * Declares a Dagger Android injector for MicPermissionFragment, with a nested factory interface
 * that creates such injectors.
 */
package app.di;

import app.signup.MicPermissionFragment;
import dagger.android.AndroidInjector;

public interface ViewModelSubcomponent extends AndroidInjector<MicPermissionFragment> {

  interface Builder extends AndroidInjector.Factory<MicPermissionFragment> {}
}
