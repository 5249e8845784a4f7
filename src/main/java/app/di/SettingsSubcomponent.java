/*
 * Declares a Dagger Android injector for ActivityImageFragment, with a nested factory interface
 * that creates such injectors.
 */
package app.di;

import app.activity.create.ActivityImageFragment;
import dagger.android.AndroidInjector;

public interface SettingsSubcomponent extends AndroidInjector<ActivityImageFragment> {

  interface Builder extends AndroidInjector.Factory<ActivityImageFragment> {}
}
