package app.di;

import app.activity.create.ActivityContactsFragment;
import e.a.b_2;

/**
 * Binds ActivityContactsFragment; the nested Builder must use the same type.
 */
public interface SessionSubcomponent extends b_2<ActivityContactsFragment> {

  interface Builder extends b_2.a_2<ActivityContactsFragment> {}
}
