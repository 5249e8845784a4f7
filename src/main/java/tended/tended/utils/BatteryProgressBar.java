/*
 * A ProgressBar whose progress layer is tinted by level each time progress is set: red under 20,
 * yellow under 50, green otherwise.
 */
package tended.tended.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import tended.tended.R;

public class BatteryProgressBar extends ProgressBar {

  public BatteryProgressBar(Context context) {
    super(context);
  }

  public BatteryProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BatteryProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public BatteryProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public synchronized void setProgress(int progress) {
    int colour;
    // Examples: 19 gives dark_red, 20 and 49 give battery_yellow, 50 gives battery_green. The
    // thresholds compare raw progress, not a share of getMax().
    if (progress < 20) {
      colour = R.color.dark_red;
    } else if (progress < 50) {
      colour = R.color.battery_yellow;
    } else {
      colour = R.color.battery_green;
    }
    // mutate keeps the tint off other bars that share the drawable's state. Only the progress
    // layer is tinted, and SRC_IN keeps its shape, so the track stays as it is.
    Drawable drawable = getProgressDrawable().mutate();
    // If the drawable is not a layer list, or no layer carries android.R.id.progress, the whole
    // drawable is tinted instead.
    if (drawable instanceof LayerDrawable) {
      Drawable progressLayer = ((LayerDrawable) drawable).findDrawableByLayerId(android.R.id.progress);
      if (progressLayer != null) {
        drawable = progressLayer;
      }
    }
    drawable.setColorFilter(
      getContext().getResources().getColor(colour),
      PorterDuff.Mode.SRC_IN
    );
    // The animated setProgress overload exists only from API 24 (N); a progress of zero is always
    // set directly, without animation.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && progress > 0) {
      super.setProgress(progress, true);
    } else {
      super.setProgress(progress);
    }
  }
}
