package app.di;

import app.settings.ChangeEmailFragment;
import e.a.b_2;

/**
 * Binds ChangeEmailFragment; the nested Builder must use the same type.
 */
public interface NotificationSubcomponent extends b_2<ChangeEmailFragment> {

  interface Builder extends b_2.a_2<ChangeEmailFragment> {}
}
