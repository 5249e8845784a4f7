/*
 * Declares a Dagger Android injector for AccountSettingsFragment, with a nested factory interface
 * that creates such injectors.
 */
package app.di;

import app.settings.AccountSettingsFragment;
import dagger.android.AndroidInjector;

public interface ReminderSubcomponent extends AndroidInjector<AccountSettingsFragment> {

  interface Builder extends AndroidInjector.Factory<AccountSettingsFragment> {}
}
