/*
 * Builds a horizontal snapping ruler from an inflated layout: a RecyclerView of tick items fed by
 * RulerAdapter, plus a text view showing the current value. Values map to item indices through the
 * minimum and step, and each scroll updates the label and notifies an optional listener. On the
 * first pre-draw the view counts the items between the left edge and the center, stores that as
 * initialOffset and appends twice as many padding items; every value is then read from the
 * centered item minus that offset. Subclasses reformat the label, restyle ticks and move the
 * bounds through the protected methods.
 */
package tended.tended.utils.ruler;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.SimpleItemAnimator;

import rulerview.res.Styleable;
import tended.tended.R;

public class RulerView extends ConstraintLayout implements ViewTreeObserver.OnPreDrawListener {

    private TextView selectionText;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RulerAdapter adapter;

    private int minimum = 0;
    private int maximum = 999;
    private int step = 1;
    /**
     * Stays -1 until the first pre-draw has measured the layout; onPreDraw uses that value to run
     * its setup once.
     */
    private int initialOffset = -1;

    private TextFormatter textFormatter = null;
    private ValueListener valueListener = null;

    public RulerView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
        readAttributes(context, attrs);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
        readAttributes(context, attrs);
    }

    private void updateSelectionText() {
        int position = positionToValue(getCenterPosition() - initialOffset);
        String text = (textFormatter != null) ? textFormatter.format(position) : String.valueOf(position);
        selectionText.setText(text);
    }

    // This method is called when creating the layout
    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            inflater.inflate(R.layout.view_ruler, this);

            selectionText = findViewById(R.id.rulerCurrentSelectionText);
            recyclerView = findViewById(R.id.rulerRecyclerView);

            recyclerView.setHasFixedSize(true);

            // Set up the adapter
            adapter = new RulerAdapter();
            recyclerView.setAdapter(adapter);

            // Remove animator for change
            if (recyclerView.getItemAnimator() != null) {
                ((SimpleItemAnimator) recyclerView.getItemAnimator())
                        .setSupportsChangeAnimations(false);
            }

            // Set up the layout
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);

            // Snap the ruler to its items
            LinearSnapHelper snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);

            // Initial setup
            recyclerView.getViewTreeObserver().addOnPreDrawListener(this);

            // OnScroll listener
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    // Gets attributes from XML definition.
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, Styleable.RulerView);

        // Read attributes
        minimum = attributes.getInteger(2, 0);
        maximum = attributes.getInteger(1, 999);
        step = attributes.getInteger(3, 1);
        int initialPosition = attributes.getInteger(0, minimum);

        attributes.recycle();

        if (step < 1) {
            throw new IndexOutOfBoundsException("The step value must be greater than 0.");
        }

        if (initialPosition < minimum || initialPosition > maximum) {
            throw new IndexOutOfBoundsException("The initial selection should be between the minimum and maximum values.");
        }

        if (minimum >= maximum) {
            throw new IndexOutOfBoundsException("The minimum should be bigger than the maximum value.");
        }

        // Keeps both bounds on a tick: minimum 100, maximum 250 and step 5 give 31 items.
        if (minimum % step != 0 || maximum % step != 0) {
            throw new IndexOutOfBoundsException("The minimum and maximum values should be a multiple of the step value.");
        }

        // Set adapter and position
        adapter.setItemCount(getLength());
        scrollToValue(initialPosition);
    }

    // Converts an actual value to the ruler position.
    private int valueToPosition(int position) {
        // Index of a value on the ruler: 150 with minimum 100 and step 5 is index 10; values
        // between ticks are truncated.
        return (position - minimum) / step;
    }

    // Converts a ruler position to the actual value.
    private int positionToValue(int position) {
        return position * step + minimum;
    }

    // Returns the item position at the center of the ruler.
    private int getCenterPosition() {
        // Integer average of the first and last fully visible items, so 10 and 30 give 20.
        return (layoutManager.findFirstCompletelyVisibleItemPosition() + layoutManager.findLastCompletelyVisibleItemPosition()) / 2;
    }

    // Returns the length of the ruler.
    private int getLength() {
        return (maximum - minimum) / step + 1;
    }

    // Number of item positions between the first reported one and the center of the ruler.
    private int getPaddingOffset() {
        int first = layoutManager.findFirstCompletelyVisibleItemPosition();
        int center = getCenterPosition();
        return center - first;
    }

    // Sets the tick step and offset of the ruler marks.
    protected void configureItems(int step, int offset) {
        // Passes the visible range so only on-screen ticks rebind at once.
        adapter.configure(step, layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition(), offset);
    }

    // Scrolls to an internal position of the ruler. Converts value to its position and scrolls to
    // it.
    protected void scrollToValue(int value) {
        // Places the value's item at the left edge; the center then lies initialOffset items
        // further, which getValue subtracts, so the reading equals the requested value.
        layoutManager.scrollToPositionWithOffset(valueToPosition(value), 0);
    }

    // Getters
    public int getMaximum() {
        return maximum;
    }

    public int getMinimum() {
        return minimum;
    }

    public int getValue() {
        // A center of 30 with initialOffset 20, step 5 and minimum 100 gives index 10, value 150.
        return positionToValue(getCenterPosition() - initialOffset);
    }

    @Override
    public boolean onPreDraw() {
        // Get the current offset needed for a valid padding and create extra items
        if (initialOffset == -1) {
            // Update values
            initialOffset = getPaddingOffset();
            adapter.addItems(initialOffset);
            updateSelectionText();

            // Clear listener
            recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
        }

        // Returning true lets the pending draw go ahead.
        return true;
    }

    // Handle scroll: updates text and proxies the scroll listener.
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Runs on every scroll step, so the listener may receive the same value several times
            // while the ruler moves within one tick.
            updateSelectionText();
            if (valueListener != null) {
                valueListener.onValueChanged(getValue());
            }
        }
    };

    protected void setMaximum(int maximum) {
        if (this.maximum != maximum) {
            this.maximum = maximum;
            // The length is recomputed from the new maximum and the current minimum; the adapter
            // adds its padding count and reports the change at the end.
            adapter.growItems(getLength());
        }
    }

    protected void setMinimum(int minimum) {
        if (this.minimum != minimum) {
            this.minimum = minimum;
            adapter.shrinkItems(getLength());
        }
    }

    public void setRulerValueListener(ValueListener valueListener) {
        this.valueListener = valueListener;
    }

    /**
     * Set before the first pre-draw, it also formats the initial label; a later change shows on
     * the next scroll.
     */
    protected void setTextFormatListener(TextFormatter textFormatter) {
        this.textFormatter = textFormatter;
    }

    public void setValue(int value) {
        scrollToValue(value);
    }

    public interface ValueListener {
        void onValueChanged(int newValue);
    }

    public interface TextFormatter {
        String format(int rulerValue);
    }
}
