/*
 * Declares a Dagger Android injector for ActivityContactsFragment, plus the nested factory
 * interface that creates such injectors.
 */
package app.di;

import app.activity.create.ActivityContactsFragment;
import dagger.android.AndroidInjector;

public interface SessionSubcomponent extends AndroidInjector<ActivityContactsFragment> {

  interface Builder extends AndroidInjector.Factory<ActivityContactsFragment> {}
}
