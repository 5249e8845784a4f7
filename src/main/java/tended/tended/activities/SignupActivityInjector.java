/*
 * Assigns the given view-model factory to a SignupActivity's viewModelFactory field, which its
 * onCreate uses to get the view model.
 */
package tended.tended.activities;

import androidx.lifecycle.ViewModelProvider;

public final class SignupActivityInjector {

  public static void inject(final SignupActivity instance, final ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
