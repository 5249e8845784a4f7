/*
 * Declares a Dagger Android injector for DeviceOverlayFragment, with a nested factory interface
 * that creates such injectors.
 */
package app.di;

import app.settings.DeviceOverlayFragment;
import dagger.android.AndroidInjector;

public interface AlarmSubcomponent extends AndroidInjector<DeviceOverlayFragment> {

  interface Builder extends AndroidInjector.Factory<DeviceOverlayFragment> {}
}
