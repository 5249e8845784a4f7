/*
 * Declares a Dagger Android injector for MedicalConditionsFragment, plus the nested factory
 * interface that creates such injectors.
 */
package app.di;

import app.signup.MedicalConditionsFragment;
import dagger.android.AndroidInjector;

public interface ReceiverSubcomponent extends AndroidInjector<MedicalConditionsFragment> {

  interface Builder extends AndroidInjector.Factory<MedicalConditionsFragment> {}
}
