package app.di;

import device.pairing.fragments.DeviceConnectFragment;
import e.a.b_2;

/**
 * Binds DeviceConnectFragment; the nested Builder must use the same type.
 */
public interface ParserSubcomponent extends b_2<DeviceConnectFragment> {

  interface Builder extends b_2.a_2<DeviceConnectFragment> {}
}
