package app.di;

import e.a.b_2;
import tended.tended.bluetooth.DfuService;

/**
 * Binds DfuService; the nested Builder must use the same type.
 */
public interface DfuServiceSubcomponent extends b_2<DfuService> {

  interface Builder extends b_2.a_2<DfuService> {}
}
