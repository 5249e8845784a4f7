package app.di;

import app.home.HomeFragment;
import e.a.b_2;

/**
 * Binds HomeFragment; the nested Builder must use the same type.
 */
public interface FragmentSubcomponent extends b_2<HomeFragment> {

  interface Builder extends b_2.a_2<HomeFragment> {}
}
