/*
 * Declares a Dagger Android injector for ActivityReviewFragment, plus the nested factory interface
 * that creates such injectors.
 */
package app.di;

import app.activity.create.ActivityReviewFragment;
import dagger.android.AndroidInjector;

public interface DownloadSubcomponent extends AndroidInjector<ActivityReviewFragment> {

  interface Builder extends AndroidInjector.Factory<ActivityReviewFragment> {}
}
