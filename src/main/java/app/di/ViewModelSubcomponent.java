package app.di;

import app.signup.MicPermissionFragment;
import e.a.b_2;

/**
 * Binds MicPermissionFragment; the nested Builder must use the same type.
 */
public interface ViewModelSubcomponent extends b_2<MicPermissionFragment> {

  interface Builder extends b_2.a_2<MicPermissionFragment> {}
}
