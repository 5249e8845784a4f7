package app.di;

import device.pairing.fragments.AppPermissionsFragment;
import e.a.b_2;

/**
 * Binds AppPermissionsFragment; the nested Builder must use the same type.
 */
public interface CacheSubcomponent extends b_2<AppPermissionsFragment> {

  interface Builder extends b_2.a_2<AppPermissionsFragment> {}
}
