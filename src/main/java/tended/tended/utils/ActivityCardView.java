/*
 * A card that inflates its own layout holding an image, a name line and a subtitle line, and
 * exposes a setter for each. All three constructors share initViews, so the child views exist as
 * soon as construction ends.
 */
package tended.tended.utils;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import tended.tended.R;

public class ActivityCardView extends CardView {

    private ImageView imageView;
    private TextView subtitleText;
    private TextView nameText;

    public ActivityCardView(Context context) {
        super(context);
        initViews(context);
    }

    public ActivityCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ActivityCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            // Inflating with this as the root attaches the layout's views to the card itself, so
            // the findViewById calls below search inside the card.
            View view = inflater.inflate(R.layout.cardview_activity, this);

            imageView = view.findViewById(R.id.cardViewActivityImage);
            subtitleText = view.findViewById(R.id.cardViewActivitySubtitleText);
            nameText = view.findViewById(R.id.cardViewActivityText);
        }
    }

    public void setImage(Uri uri) {
        imageView.setImageURI(uri);
    }

    public void setNameText(String text) {
        nameText.setText(text);
    }

    public void setSubtitle(String subtitle) {
        // A null subtitle hides the line with GONE, so it takes no space; a later non-null
        // subtitle makes it visible again.
        if (subtitle == null) {
            subtitleText.setVisibility(View.GONE);
            return;
        }

        subtitleText.setText(subtitle);
        subtitleText.setVisibility(View.VISIBLE);
    }

    /**
     * colourId is a colour resource id that is resolved here; the name and the subtitle get the
     * same colour.
     */
    public void setTextColour(int colourId) {
        int colour = getResources().getColor(colourId);

        nameText.setTextColor(colour);
        subtitleText.setTextColor(colour);
    }
}
