package app.di;

import app.activity.create.ActivityImageFragment;
import e.a.b_2;

/**
 * Binds ActivityImageFragment; the nested Builder must use the same type.
 */
public interface SettingsSubcomponent extends b_2<ActivityImageFragment> {

  interface Builder extends b_2.a_2<ActivityImageFragment> {}
}
