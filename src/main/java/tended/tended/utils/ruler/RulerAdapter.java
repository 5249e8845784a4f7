/*
 * Supplies the ruler's tick items to a RecyclerView, each a RulerImageView shown at full height on
 * every step-th index and at a third otherwise. The owning ruler sets the count from its value
 * range, appends padding items once the layout is known, and later resizes or restyles the ticks
 * through the package-private methods, which notify the RecyclerView of what changed.
 */
package tended.tended.utils.ruler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import tended.tended.R;

public class RulerAdapter extends RecyclerView.Adapter<RulerAdapter.RulerViewHolder> {

    /**
     * Starts at -1, meaning no padding yet; after addItems it holds the padding count that
     * growItems and shrinkItems add to each new length.
     */
    private int selectedPosition = -1;
    private int itemCount = 1000;

    private int step = 5;
    private int offset = 0;

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Only the difference is reported, at pos: growing inserts, shrinking removes, equal counts
     * notify nothing.
     */
    private void notifyChange(int oldBound, int newBound, int pos) {
        if (oldBound < newBound) {
            notifyItemRangeInserted(pos, newBound - oldBound);
        } else if (oldBound > newBound) {
            notifyItemRangeRemoved(pos, oldBound - newBound);
        }

    }

    void configure(int step, int rangeBegin, int rangeEnd, int offset) {
        this.step = step;
        this.offset = offset;
        // Rebinds only the given range so on-screen ticks redraw with the new pattern; other items
        // pick it up when next bound.
        notifyItemRangeChanged(rangeBegin, rangeEnd - rangeBegin);
    }

    @Override
    public void onBindViewHolder(RulerViewHolder holder, int position) {
        position += offset;
        // The offset shifts the pattern: with step 12 and offset 2, index 10 becomes 12 and is
        // drawn tall.
        float digitPercentage = (position == 0 || position % step == 0) ? 1.0f : 0.333f;
        holder.setHeightModifier(digitPercentage);
    }

    @Override
    public RulerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.ruler_image, parent, false);
        return new RulerViewHolder(itemView);
    }

    // Appends 2 * amount padding items that hold no real value; their count is kept in
    // "selectedPosition" so later item count changes include them.
    void addItems(int amount) {
        selectedPosition = 2 * amount;
        int oldItemCount = itemCount;
        itemCount += selectedPosition;
        notifyItemRangeInserted(oldItemCount, selectedPosition);
    }

    void growItems(int newBound) {
        int oldBound = itemCount;
        itemCount = selectedPosition != -1 ? selectedPosition + newBound : newBound;
        // Reports the change at the end of the list: going from 51 to 61 items inserts 10 at index
        // 51.
        notifyChange(oldBound, itemCount, Math.min(oldBound, itemCount));
    }

    void shrinkItems(int newBound) {
        int oldBound = itemCount;
        itemCount = selectedPosition != -1 ? selectedPosition + newBound : newBound;
        // Reports the change at index 0, the low end of the ruler, where a changed minimum adds or
        // drops values.
        notifyChange(oldBound, itemCount, 0);
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        notifyDataSetChanged();
    }

    static class RulerViewHolder extends RecyclerView.ViewHolder {

        private RulerImageView imageView;

        RulerViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ruler_image_view);
        }

        void setHeightModifier(float heightModifier) {
            imageView.setHeightModifier(heightModifier);
        }
    }
}
