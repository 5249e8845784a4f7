package app.di;

import e.a.b_2;
import tended.tended.fcm.FcmHandler;

/**
 * Binds FcmHandler; the nested Builder must use the same type.
 */
public interface FcmHandlerSubcomponent extends b_2<FcmHandler> {

  interface Builder extends b_2.a_2<FcmHandler> {}
}
