package app.di;

import app.signup.MedicationAllergiesFragment;
import e.a.b_2;

/**
 * Binds MedicationAllergiesFragment; the nested Builder must use the same type.
 */
public interface WorkerSubcomponent extends b_2<MedicationAllergiesFragment> {

  interface Builder extends b_2.a_2<MedicationAllergiesFragment> {}
}
