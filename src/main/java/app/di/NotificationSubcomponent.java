/*
 * Declares a Dagger Android injector for ChangeEmailFragment, with a nested factory interface that
 * creates such injectors.
 */
package app.di;

import app.settings.ChangeEmailFragment;
import dagger.android.AndroidInjector;

public interface NotificationSubcomponent extends AndroidInjector<ChangeEmailFragment> {

  interface Builder extends AndroidInjector.Factory<ChangeEmailFragment> {}
}
