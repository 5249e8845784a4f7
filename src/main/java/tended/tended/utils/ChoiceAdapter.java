/*
 * Shows ProductSummary items as icon cards and keeps at most one of them highlighted as the
 * current choice. A tap in a ChoiceViewHolder reaches clickListener with the adapter position.
 * clickListener reports the item to selectionListener, stores the position in selectedPosition and
 * asks for the old and new rows to be rebound. onBindViewHolder then draws the highlight
 * foreground on the selected row and clears it on every other row. The row layout and the
 * highlight drawable are resource ids supplied by the caller.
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

import app.auth.ProductSummary;
import app.activity.sos.ImageLoader;
import tended.tended.R;

public class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.ChoiceViewHolder>{

    private SelectionListener selectionListener;
    private List<ProductSummary> items = new ArrayList<>();
    private Integer layoutResId;
    /**
     * Null until the first tap or setSelectedPosition call; while it is null, binding leaves card
     * foregrounds untouched.
     */
    private Integer selectedPosition;
    private Integer highlightResId;
    private ChoiceViewHolder.ItemClickListener clickListener;

    public ChoiceAdapter(SelectionListener selectionListener, int actionResId, int highlightResId) {
        this.selectionListener = selectionListener;
        this.layoutResId = actionResId;
        this.highlightResId = highlightResId;

        // Example: with row 2 selected, tapping row 5 rebinds row 2, which loses its highlight,
        // and then row 5, which gains it.
        clickListener = new ChoiceViewHolder.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The listener hears about the item before the highlight moves, including when the
                // same row is tapped again.
                ChoiceAdapter.this.selectionListener.onSelected(items.get(position));
                // if there was already a selection, deselect it
                if(selectedPosition != null){
                    notifyItemChanged(selectedPosition);
                }
                selectedPosition = position;
                notifyItemChanged(selectedPosition);
            }
        };
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<ProductSummary> activities) {
        items = activities;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ChoiceViewHolder holder, int position) {
        ProductSummary model = items.get(position);
        ImageLoader.loadImage(holder.image, model.getIconUri());
        // The name is shown only for items without an icon URI; otherwise the text is cleared, so
        // a recycled card keeps no old name.
        holder.title.setText((model.getIconUri() == null) ? model.getName() : null);

        if(selectedPosition != null) {
            // Comparing the Integer with an int unboxes selectedPosition, so this compares values
            // rather than objects.
            if (selectedPosition == position) {
                holder.setHighlight(highlightResId);
            } else {
                holder.setHighlight(null);
            }
        }
    }
    // inflate view holder resources
    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // layoutResId must contain views with the ids looked up in ChoiceViewHolder, including the
        // card container.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new ChoiceViewHolder(view, clickListener);
    }

    /**
     * Marks a row as selected without calling the selection listener, and rebinds that row.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyItemChanged(this.selectedPosition);
    }

    public interface SelectionListener {
        void onSelected(ProductSummary activity);
    }

    static class ChoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image;
        TextView title;
        CardView card;
        private WeakReference<ItemClickListener> clickListenerRef;

        ChoiceViewHolder(final View view, ItemClickListener itemClickListener) {
            super(view);

            this.clickListenerRef = new WeakReference<>(itemClickListener);
            image = view.findViewById(R.id.previousActivityImage);
            title = view.findViewById(R.id.previousActivityName);
            card = view.findViewById(R.id.previousActivityContainer);

            // Taps are taken on the inner card rather than on the root view.
            card.setOnClickListener(this);
        }

        /**
         * A null resId clears the foreground; any other value is loaded as a drawable and laid
         * over the card.
         */
        void setHighlight(Integer resId) {
            if(resId != null) {
                card.setForeground(card.getContext().getResources().getDrawable(resId));
            } else {
                card.setForeground(null);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                clickListenerRef.get().onItemClick(position);
            }
        }

        public interface ItemClickListener {
            void onItemClick(int pos);
        }

    }
}
