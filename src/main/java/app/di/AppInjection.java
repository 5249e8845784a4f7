/*
 * Builds the application-wide Dagger component, injects the application, then hooks activity and
 * fragment lifecycle events so that annotated activities and fragments are injected as they are
 * created. Control runs from initialize to registerLifecycleCallbacks, whose activity callback
 * calls injectIfNeeded. injectIfNeeded in turn registers a fragment callback on each
 * FragmentActivity. Injection is opt-in: an activity or fragment class is injected only when it
 * carries the ComponentMarker annotation, and all other classes are skipped.
 */
package app.di;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import tended.tended.application.BaseApplication;
import tended.tended.application.TendedApplication;

public final class AppInjection {

  public static void initialize(TendedApplication application) {
    // The builder needs both the application context and the application before build(), because
    // the component's providers take Context from it.
    AppComponent.Builder builder = DaggerAppComponent.builder();
    builder.setContext(application.getApplicationContext());
    builder.setApplication(application);
    
    // The application is injected before any lifecycle hooks exist, so its own fields are ready
    // before any activity can be injected.
    builder.build().inject(application);
    
    // Must run before the first activity is created, since earlier activities never pass through
    // injectIfNeeded.
    registerLifecycleCallbacks(application);
  }

  /**
   * Each created activity goes to injectIfNeeded. The other callbacks are present only because the
   * interface requires them.
   */
  public static void registerLifecycleCallbacks(BaseApplication application) {
    application.registerActivityLifecycleCallbacks(
        new Application.ActivityLifecycleCallbacks() {
          @Override
          public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Runs for every activity, annotated or not, because an unannotated FragmentActivity
            // can still host annotated fragments.
            injectIfNeeded(activity);
          }

          @Override
          public void onActivityDestroyed(Activity activity) {}

          @Override
          public void onActivityPaused(Activity activity) {}

          @Override
          public void onActivityResumed(Activity activity) {}

          @Override
          public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

          @Override
          public void onActivityStarted(Activity activity) {}

          @Override
          public void onActivityStopped(Activity activity) {}
        });
  }

  // Injects the activity and, through fragment lifecycle callbacks, its fragments
  // when they carry the ComponentMarker annotation.
  private static void injectIfNeeded(Activity activity) {
    // Checks the concrete runtime class, so an annotation on a superclass is not seen unless
    // ComponentMarker itself is marked @Inherited.
    if (activity.getClass().isAnnotationPresent(ComponentMarker.class)) {
    	dagger.android.AndroidInjection.inject(activity);
    }

    // A new fragment callback is registered on each FragmentActivity instance as it is created.
    // Passing true makes it cover nested child fragments as well as top-level ones.
    if (activity instanceof androidx.fragment.app.FragmentActivity) {
      ((androidx.fragment.app.FragmentActivity) activity)
          .getSupportFragmentManager()
          .registerFragmentLifecycleCallbacks(
              (new androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentPreAttached(androidx.fragment.app.FragmentManager fm, Fragment f, Context context) {
                  super.onFragmentPreAttached(fm, f, context);
                  // Injection happens in the pre-attach step, before the fragment's own onAttach,
                  // so injected fields are already set when the fragment's lifecycle code first
                  // runs.
                  if (f.getClass().isAnnotationPresent(ComponentMarker.class)) {
                    dagger.android.support.AndroidSupportInjection.inject(f);
                  }
                }
              }),
              true);
    }
  }
}
