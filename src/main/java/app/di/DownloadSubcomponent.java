package app.di;

import app.activity.create.ActivityReviewFragment;
import e.a.b_2;

/**
 * Binds ActivityReviewFragment; the nested Builder must use the same type.
 */
public interface DownloadSubcomponent extends b_2<ActivityReviewFragment> {

  interface Builder extends b_2.a_2<ActivityReviewFragment> {}
}
