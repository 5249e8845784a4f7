/*
 * ListView adapter that shows each EmergencyContact's name and phone number in two text views of a
 * layout chosen by the caller. getView reuses a recycled row when the list supplies one, fills
 * both texts with fixed fonts and sets the row's clickability.
 */
package tended.tended.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import app.auth.EmergencyContact;
import tended.tended.R;

/**
 * A custom adapter for 2-line items that can be used with a ListView.
 * Instantiate with a list of EmergencyContact.
 */
public class TwoLineAdapter extends ArrayAdapter<EmergencyContact> {
    private int layoutResId;
    private int firstTextViewId;
    private int secondTextViewId;
    private boolean clickable;

    public TwoLineAdapter(Context context, List<EmergencyContact> contacts,
                          int layoutResId, int firstTextViewId, int secondTextViewId,
                          boolean clickable){
        // Resource 0 is passed because getView does all the inflating and never uses the base
        // class's layout.
        super(context, 0, contacts);
        this.layoutResId = layoutResId;
        this.firstTextViewId = firstTextViewId;
        this.secondTextViewId = secondTextViewId;
        this.clickable = clickable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmergencyContact contact = getItem(position);

        // Rows are inflated only when no recycled view is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }

        // For a null item, the row is returned with whatever text a recycled view already held.
        if (contact != null) {
            // Both ids must exist in layoutResId, or setText below throws NullPointerException.
            TextView firstTextView = convertView.findViewById(firstTextViewId);
            TextView secondTextView = convertView.findViewById(secondTextViewId);
            firstTextView.setText(contact.getName());
            secondTextView.setText(contact.getPhoneNumber());
            firstTextView.setTypeface(androidx.core.content.res.ResourcesCompat.getFont(parent.getContext(), R.font.montreal_medium));
            secondTextView.setTypeface(androidx.core.content.res.ResourcesCompat.getFont(parent.getContext(), R.font.montreal_light));
        }
        // This is set on every call, so recycled rows match the adapter's setting as well as new
        // ones.
        convertView.setClickable(clickable);
        return convertView;
    }
}
