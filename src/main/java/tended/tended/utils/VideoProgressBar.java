package tended.tended.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.callbacks.PositionListener;
import app.activity.sos.DimensionUtils;
import tended.tended.R;

/**
 * A component which represents a progress bar with an indicator that
 * appears while it is dragged, useful for displaying video progress
 */
public class VideoProgressBar extends ConstraintLayout implements View.OnTouchListener{

    private ProgressBar progressBar;
    private ImageView indicator;
    private PositionListener progressListener;
    private boolean dragging = false;

    public VideoProgressBar(Context context) {
        super(context);
        initViews(context);
    }

    public VideoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideoProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Uses the raw screen x minus v's left edge on screen, as the touch delegate moves the x of
     * the touches that it forwards. For example, left 0, width 500 and raw x 250 give 50.
     * Touches past either edge give values below 0 or above 100.
     */
    private int computePercent(View v, MotionEvent event) {
        int globalX = (int) event.getRawX();
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        return (int)(((float)(globalX - location[0]) / (float)v.getWidth()) * 100f);
    }

    /**
     * Maps a percent onto the bar's max. For example, max 60000 and 25 percent give 15000.
     * ProgressBar clamps values outside 0..max.
     */
    private void applyPercent(int perc) {
        int equivalentPosition = (int)((progressBar.getMax()/100f)*perc);
        progressBar.setProgress(equivalentPosition);
    }

    /**
     * Setting dragging stops setVideoProgressVisual from moving the bar under the finger.
     */
    private void onDragMove(View v, MotionEvent event) {
        if(indicator.getVisibility() != VISIBLE) {
            indicator.setVisibility(VISIBLE);
        }
        dragging = true;
        applyPercent(computePercent(v, event));
        // compute x offset for our (half of) indicator width
        float offset = indicator.getWidth() / 2f;
        // The indicator is placed in this view's coordinates, so the raw x is taken from its left.
        int[] location = new int[2];
        getLocationOnScreen(location);
        float trueX = event.getRawX() - location[0] - offset;

        // bind to left or right
        if(trueX < (v.getLeft() - offset)) {
            trueX = (float)v.getLeft()-offset;
        } else if (trueX > (v.getRight() - offset)) {
            trueX = (float)v.getRight()-offset;
        }

        // A zero duration moves the indicator at once.
        indicator.animate().x(trueX).setDuration(0L).start();
    }

    /**
     * Only a release reports the position. progressListener must be set before the first touch
     * ends.
     */
    private void onDragEnd(View v, MotionEvent event) {
        indicator.setVisibility(INVISIBLE);
        dragging = false;
        int percent = computePercent(v, event);
        applyPercent(percent);
        progressListener.onPositionChanged(percent);
    }

    @SuppressLint("ClickableViewAccessibility")
    void initViews(Context context) {
        inflate(context, R.layout.video_progress_bar, this);

        progressBar = findViewById(R.id.videoProgressBar);
        indicator = findViewById(R.id.videoProgressIndicator);
        progressBar.setOnTouchListener(this);

        final View parent = (View) progressBar.getParent();
        // Posted so the hit rect is read after layout. The parent's touch delegate widens the
        // touch area by 10 dp above and below the bar.
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                progressBar.getHitRect(rect);
                rect.top -= DimensionUtils.dpToPx(10f, getResources());
                rect.bottom += DimensionUtils.dpToPx(10f, getResources());
                parent.setTouchDelegate(new TouchDelegate(rect, progressBar));
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                onDragMove(v, event);
                break;
            case MotionEvent.ACTION_UP:
                onDragEnd(v, event);
                break;
            // Returning true on DOWN keeps the MOVE and UP events coming to this listener.
            case MotionEvent.ACTION_DOWN:
                onDragMove(v, event);
                return true;
        }

        return false;
    }

    public void setOnVideoProgressBarTouchListener(PositionListener listener) {
        this.progressListener = listener;
    }

    public void setProgressBarMaxDuration(int duration) {
        progressBar.setMax(duration);
    }

    /**
     * Ignored while dragging, so playback updates do not fight the user. Animated on API 24 and
     * up.
     */
    public void setVideoProgressVisual(int position) {
        if(!dragging) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar.setProgress(position, true);
            } else {
                progressBar.setProgress(position);
            }
        }
    }
}
