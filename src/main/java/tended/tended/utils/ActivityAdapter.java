/*
 * Shows a list of BaseDefaultActivity items as image-and-title cards and turns taps and long
 * presses on a card into callbacks that carry the item. The adapter is itself the tap target: each
 * ActivityViewHolder reports its adapter position to onPositionClick, which looks the item up in
 * items and hands it to clickListener. Long presses take the same route through forwardingListener
 * to selectionListener, but only when a selection listener was passed in; otherwise holders
 * register no long-click handler. setItems swaps the list and forces a full rebind.
 */
package tended.tended.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.callbacks.UriProvider;
import app.activity.sos.ImageLoader;
import tended.tended.R;
import tended.tended.pojos.activities.BaseDefaultActivity;

/**
 * A generic RecyclerView adapter for displaying an image and title
 * for any BaseDefaultActivity object
 */
public class ActivityAdapter<T extends BaseDefaultActivity> extends
        RecyclerView.Adapter<ActivityAdapter.ActivityViewHolder>
        implements PositionListener {

    /**
     * Receives the item for every tap and must be non-null, since onPositionClick calls it without
     * a check.
     */
    private ActivityClickListener<T> clickListener;
    /**
     * Null unless a selection listener is given; onCreateViewHolder uses this to decide whether
     * cards react to long presses.
     */
    private PositionListener forwardingListener;
    private ActivityClickListener<T> selectionListener;
    /**
     * Starts empty, so getItemCount returns 0 before setItems is first called.
     */
    private List<T> items = new ArrayList<>();

    /**
     * With this constructor no long-press handling is set up.
     */
    public ActivityAdapter(ActivityClickListener<T> activityClickListener) {
        this.clickListener = activityClickListener;
    }

    public ActivityAdapter(ActivityClickListener<T> activityClickListener, ActivityClickListener<T> selectionListener) {
        this.clickListener = activityClickListener;
        this.selectionListener = selectionListener;

        if(selectionListener != null) {
            // Maps a long-pressed position to its item in the current list and passes that item
            // on.
            forwardingListener = new PositionListener() {
                @Override
                public void onPositionClick(int position) {
                    ActivityAdapter.this.selectionListener.onActivityClick(items.get(position));
                }
            };
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A holder calls this only with a position it has already checked against NO_POSITION.
     */
    @Override
    public void onPositionClick(int position) {
        // clickListener handles click events for the entities by position
        clickListener.onActivityClick(items.get(position));
    }

    public void setItems(List<T> activities) {
        // Keeps the caller's list itself, so later changes to that list show only after another
        // notify call.
        items = activities;
        notifyDataSetChanged();
    }

    /**
     * Binds the data in the entity to the view using the ViewHolder
     */
    @Override
    public void onBindViewHolder(ActivityViewHolder holder, int position) {
        BaseDefaultActivity model = items.get(position);
        holder.title.setText(model.getName());
        holder.title.setTextColor(holder.title.getResources()
                .getColor(R.color.white));
        // Each item must also implement UriProvider, or this cast throws ClassCastException.
        ImageLoader.loadImage(holder.image, ((UriProvider)model).getUri());
        // Cards are drawn flat, with no shadow.
        holder.card.setCardElevation(0);
    }

    /**
     * inflate view holder resources
     */
    @Override
    public ActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.cardview_activity_image_with_text, parent, false);
        // The adapter is the tap listener and forwardingListener is the long-press listener; a
        // null second argument leaves long presses unhandled.
        return new ActivityViewHolder(view, this, forwardingListener);
    }

    /**
     * Callback interface for when an item is clicked
     */
    public interface ActivityClickListener<T> {

        void onActivityClick(T activity);
    }

    /**
     * Holds the card views and relays taps and long presses as adapter positions, keeping its
     * listeners only through weak references.
     */
    static class ActivityViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {

        ImageView image;
        TextView title;
        CardView card;
        private WeakReference<PositionListener> clickListenerRef;
        private WeakReference<PositionListener> longClickListenerRef;

        ActivityViewHolder(View view, PositionListener listener, PositionListener longClickListener) {
            super(view);

            this.clickListenerRef = new WeakReference<>(listener);
            image = view.findViewById(R.id.previousActivityImage);
            title = view.findViewById(R.id.previousActivityName);
            // The layout's root view must be a CardView, or this cast fails.
            card = (CardView)view;

            view.setOnClickListener(this);
            if(longClickListener != null) {
                longClickListenerRef = new WeakReference<>(longClickListener);
                view.setOnLongClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes back while the item is being removed or the list is waiting for
            // layout, so such taps are dropped.
            int position = getAdapterPosition();
            if(position != RecyclerView.NO_POSITION) {
                clickListenerRef.get().onPositionClick(position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            if(position != RecyclerView.NO_POSITION) {
                longClickListenerRef.get().onPositionClick(position);
            }
            // Returns true even when the position is invalid, so the long press is consumed and no
            // ordinary click follows it.
            return true;
        }
    }

}
