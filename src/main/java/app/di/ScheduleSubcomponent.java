package app.di;

import app.activitylist.ProfileFragment;
import e.a.b_2;

/**
 * Binds ProfileFragment; the nested Builder must use the same type.
 */
public interface ScheduleSubcomponent extends b_2<ProfileFragment> {

  interface Builder extends b_2.a_2<ProfileFragment> {}
}
