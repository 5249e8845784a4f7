package tended.tended.activities;

import androidx.lifecycle.a0;

/**
 * Sets the view model factory directly on the package-visible field, so it must stay in this
 * package.
 */
public final class SignupActivityInjector {

  public static void inject(final SignupActivity instance, final a0.b_2 viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
