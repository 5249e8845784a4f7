/*
 * Compound header view that inflates a title, a user name, an avatar image and an add icon over
 * the avatar into itself. The title can come from an XML attribute. Code can set the title, the
 * name, the avatar image and an avatar click listener, and most setters do nothing while their
 * view is missing. setAvatarAnimation shows or hides the add icon by scaling it about its centre:
 * a show makes the icon visible when the animation starts, and a hide removes it when the
 * animation ends.
 */
package tended.tended.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.activity.StyleableAttributes;
import tended.tended.R;

/**
 * A component that displays some headers for the user.
 */
public class UserHeader extends ConstraintLayout {

    private AppCompatTextView titleView;
    private AppCompatTextView nameView;
    private ImageView avatarImage;
    private FrameLayout avatarFrame;

    private ImageView addIcon;

    /**
     * This constructor applies no attributes, so the title keeps the layout's text.
     */
    public UserHeader(Context context) {
        super(context);
        initViews(context);
    }

    public UserHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        applyAttributes(context, attrs);
    }

    public UserHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
        applyAttributes(context, attrs);
    }

    /**
     * shareInterpolator false lets the scale keep its own accelerate-decelerate curve; the 400 ms
     * duration is pushed to the contained animation, and fillAfter holds the final scale after it
     * ends.
     */
    private AnimationSet wrapInAnimationSet(Animation animation) {
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(animation);
        set.setDuration(400);
        set.setFillAfter(true);
        return set;
    }

    private ScaleAnimation createScaleAnimation(float fromScale, float toScale) {
        // Uses the same factor on both axes, with the pivot at half the view's width and height,
        // so the icon grows or shrinks about its centre.
        return new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    }

    private void initViews(Context ctx) {
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is returned, every child field stays null and the null-checked setters do
        // nothing.
        if (inflater != null) {
            final View view = inflater.inflate(R.layout.user_header, this);
            titleView = view.findViewById(R.id.dashboardTitle);
            nameView = view.findViewById(R.id.dashboardUserName);
            avatarImage = view.findViewById(R.id.dashboardUserAvatarImage);
            avatarFrame = view.findViewById(R.id.dashboardUserAvatarFrameLayout);
            addIcon = view.findViewById(R.id.dashboardUserAvatarAddIcon);
        }
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs,
                StyleableAttributes.UserHeader);

        // Index 0 is the title; if it is absent, getString returns null and the title is shown
        // empty.
        titleView.setText(arr.getString(0));

        arr.recycle();
    }

    //start make avatar animation for add button, toggle
    public void setAvatarAnimation(final boolean visible) {

        // Returns without animating when the avatar frame was not found.
        if(avatarFrame == null) {
            return;
        }

        AnimationSet set;

        // Example: visible true scales the icon from 0 to 1 over 400 ms, and false scales it from
        // 1 to 0.
        if (visible) {
            set = wrapInAnimationSet(createScaleAnimation(0f, 1f));
        } else {
            set = wrapInAnimationSet(createScaleAnimation(1f, 0f));
        }

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (visible) {
                    // The icon is made visible at the start so its growth can be seen from zero
                    // size.
                    addIcon.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!visible) {
                    // The icon is hidden only after shrinking finishes, and GONE also frees its
                    // layout space.
                    addIcon.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        addIcon.requestLayout();
        // Starting a new animation replaces any animation still running on the icon.
        addIcon.startAnimation(set);

    }

    public void setAvatarImage(Uri uri) {
        if(avatarImage != null) {
            avatarImage.setImageURI(uri);
        }
    }

    public void setImageClickListener(OnClickListener listener) {
        avatarImage.setOnClickListener(listener);
    }

    public void setName(CharSequence name) {
        if(nameView != null) {
            nameView.setText(name);
        }
    }

    public void setTitle(CharSequence title) {
        if(titleView != null) {
            titleView.setText(title);
        }
    }
}
