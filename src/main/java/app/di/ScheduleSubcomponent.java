/*
 * Declares a Dagger Android injector for ProfileFragment, with a nested factory interface that
 * creates such injectors.
 */
package app.di;

import app.activitylist.ProfileFragment;
import dagger.android.AndroidInjector;

public interface ScheduleSubcomponent extends AndroidInjector<ProfileFragment> {

  interface Builder extends AndroidInjector.Factory<ProfileFragment> {}
}
