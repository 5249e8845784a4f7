/*
 * Declares a Dagger Android injector for DeviceConnectFragment, plus the nested factory interface
 * that creates such injectors.
 */
package app.di;

import device.pairing.fragments.DeviceConnectFragment;
import dagger.android.AndroidInjector;

public interface ParserSubcomponent extends AndroidInjector<DeviceConnectFragment> {

  interface Builder extends AndroidInjector.Factory<DeviceConnectFragment> {}
}
