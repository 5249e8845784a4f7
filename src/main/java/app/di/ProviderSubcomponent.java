package app.di;

import app.signup.NameFragment;
import e.a.b_2;

/**
 * Binds NameFragment; the nested Builder must use the same type.
 */
public interface ProviderSubcomponent extends b_2<NameFragment> {

  interface Builder extends b_2.a_2<NameFragment> {}
}
