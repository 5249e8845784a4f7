package tended.tended.utils;

import android.widget.TextView;

import tended.tended.R;
import tended.tended.pojos.activities.DefaultActivity;

/**
 * Used to display an Add button at the end of an activity list.
 */
public class AddActivityAdapter extends ActivityAdapter<DefaultActivity> {

    public interface OnAddClickListener {
        /**
         * Called when the user presses the add button at the end of the recycler view.
         */
        void onAddClicked();
    }

    private OnAddClickListener addListener;

    /**
     * Creates an adapter to display the add button.
     *
     * @param listener The instance that handles the activity selected by the user.
     * @param addListener The instance that will handle the user pressing the add button.
     */
    public AddActivityAdapter(ActivityClickListener<DefaultActivity> listener,
                              OnAddClickListener addListener) {
        super(listener);
        this.addListener = addListener;
    }

    @Override
    public int getItemCount() {
        // The extra slot is the Add button and always follows the last activity. With three
        // activities the count is 4, and position 3 is the button.
        return super.getItemCount() + 1;
    }

    @Override
    public void onPositionClick(int position) {
        // Only the final position goes to the add listener. Every other position is an activity
        // and goes to the base adapter.
        if (position != getItemCount() - 1) {
            super.onPositionClick(position);
        } else {
            addListener.onAddClicked();
        }
    }

    @Override
    public void onBindViewHolder(ActivityViewHolder holder, int position) {
        // This must use the same test as onPositionClick, so the tile drawn as the button is the
        // one that calls onAddClicked.
        if (position == getItemCount() - 1) {
            // The final item, so display the add button.
            holder.title.setText(holder.title.getContext().getString(R.string.defaults_new_custom_activity));
            // set the title font color
            holder.title.setTextColor(holder.title.getResources().getColor(R.color.dark_grey));
            // Hide the image.
            holder.image.setImageResource(android.R.color.transparent);
            // increase the card elevation
            holder.card.setCardElevation(8);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }
}
