package app.di;

import app.settings.DeviceOverlayFragment;
import e.a.b_2;

/**
 * Binds DeviceOverlayFragment; the nested Builder must use the same type.
 */
public interface AlarmSubcomponent extends b_2<DeviceOverlayFragment> {

  interface Builder extends b_2.a_2<DeviceOverlayFragment> {}
}
