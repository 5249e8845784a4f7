package app.di;

import app.settings.ChangePasswordFragment;
import e.a.b_2;

/**
 * Binds ChangePasswordFragment; the nested Builder must use the same type.
 */
public interface UpdateSubcomponent extends b_2<ChangePasswordFragment> {

  interface Builder extends b_2.a_2<ChangePasswordFragment> {}
}
