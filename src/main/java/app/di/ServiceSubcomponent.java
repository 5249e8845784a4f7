package app.di;

import app.home.HomeWrapperFragment;
import e.a.b_2;

/**
 * Binds HomeWrapperFragment; the nested Builder must use the same type.
 */
public interface ServiceSubcomponent extends b_2<HomeWrapperFragment> {

  interface Builder extends b_2.a_2<HomeWrapperFragment> {}
}
