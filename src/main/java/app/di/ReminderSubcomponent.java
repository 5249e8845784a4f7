package app.di;

import app.settings.AccountSettingsFragment;
import e.a.b_2;

/**
 * Binds AccountSettingsFragment; the nested Builder must use the same type.
 */
public interface ReminderSubcomponent extends b_2<AccountSettingsFragment> {

  interface Builder extends b_2.a_2<AccountSettingsFragment> {}
}
