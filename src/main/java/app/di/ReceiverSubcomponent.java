package app.di;

import app.signup.MedicalConditionsFragment;
import e.a.b_2;

/**
 * Binds MedicalConditionsFragment; the nested Builder must use the same type.
 */
public interface ReceiverSubcomponent extends b_2<MedicalConditionsFragment> {

  interface Builder extends b_2.a_2<MedicalConditionsFragment> {}
}
