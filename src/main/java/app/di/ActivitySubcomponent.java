package app.di;

import app.home.ActiveActivityFragment;
import e.a.b_2;

/**
 * Binds ActiveActivityFragment; the nested Builder must use the same type.
 */
public interface ActivitySubcomponent extends b_2<ActiveActivityFragment> {

  interface Builder extends b_2.a_2<ActiveActivityFragment> {}
}
