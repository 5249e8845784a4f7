package app.di;

import app.signup.SignupAvatarFragment;
import e.a.b_2;

/**
 * Binds SignupAvatarFragment; the nested Builder must use the same type.
 */
public interface LocationSubcomponent extends b_2<SignupAvatarFragment> {

  interface Builder extends b_2.a_2<SignupAvatarFragment> {}
}
