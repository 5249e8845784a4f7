/*
 * Declares a Dagger Android injector for MedicationAllergiesFragment, plus the nested factory
 * interface that creates such injectors.
 */
package app.di;

import app.signup.MedicationAllergiesFragment;
import dagger.android.AndroidInjector;

public interface WorkerSubcomponent extends AndroidInjector<MedicationAllergiesFragment> {

  interface Builder extends AndroidInjector.Factory<MedicationAllergiesFragment> {}
}
