/*
 * Declares a Dagger Android injector for SignupAvatarFragment, with a nested factory interface
 * that creates such injectors.
 */
package app.di;

import app.signup.SignupAvatarFragment;
import dagger.android.AndroidInjector;

public interface LocationSubcomponent extends AndroidInjector<SignupAvatarFragment> {

  interface Builder extends AndroidInjector.Factory<SignupAvatarFragment> {}
}
