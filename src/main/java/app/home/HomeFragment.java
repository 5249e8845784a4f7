/*
 * Builds the home screen: three recent-activity cards, a weekly activity bar chart with a weekly
 * total, and connection and battery text. onCreateView reads a HomeViewModel from a
 * ViewModelHolder parent and observes its recent activities and chart data on the view lifecycle;
 * each update rewrites the cards or redraws the chart. Card listeners read the activities field at
 * click time, so they follow the latest list. Connection and battery values arrive through the
 * ValueListener callbacks. Tapping the protection card asks the HomeWrapperFragment parent for a
 * user-requested connect, and ActivityBarFormatter plugs ActivityBarRenderer into the plot so that
 * bars are drawn as drawables.
 */
package app.home;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import app.account.viewmodels.HomeViewModel;
import app.activity.sos.DateUtils;
import app.activity.sos.GraphStyler;
import app.activity.sos.ImageLoader;
import app.activity.sos.TimeFormatter;
import app.callbacks.ValueListener;
import app.callbacks.ViewModelHolder;
import app.di.ComponentMarker;

import tended.tended.R;
import tended.tended.activities.CreateAmendActivity;
import tended.tended.activities.MasterActivity;
import tended.tended.pojos.activities.Activity;

/**
 * Fragment to show general protection details, recent activities and the weekly activity chart.
 */
@ComponentMarker
public class HomeFragment extends Fragment implements View.OnClickListener, ValueListener {

    private TextView weekTimeText;
    private XYPlot activityChart;
    private HomeViewModel viewModel;
    private TextView graphLabel;
    private Fragment parentFragment;

    //Recent activities
    private TextView startCardText;
    private TextView previousTopName;
    private TextView previousBottomName;
    private TextView noPreviousText;
    private ImageView startCardImage;
    private ImageView previousTopImage;
    private ImageView previousBottomImage;
    private CardView startCard;
    private CardView previousTopCard;
    private CardView previousBottomCard;

    /**
     * Starts empty so that the card listeners and updateRecentActivities work before the first
     * LiveData value arrives. Index 0 feeds the start card, and indexes 1 and 2 feed the two
     * previous-activity cards.
     */
    private List<Activity> activities = new ArrayList<>();

    private void setupCardClickListeners() {

        if (getActivity() != null) {
            startCard.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // With no activities, the start card switches MasterActivity to its activities
                    // tab instead of opening an activity.
                    if (!activities.isEmpty()) {
                        openActivity(activities.get(0).getId());
                    } else if (getContext() != null) {
                        if (getActivity() instanceof MasterActivity) {
                            ((MasterActivity) getActivity()).showActivitiesTab();
                        }
                    }
                }
            });

            previousTopCard.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The size checks guard taps on cards that are laid out before their activity
                    // exists.
                    if (activities.size() > 1) {
                        openActivity(activities.get(1).getId());
                    }
                }
            });

            previousBottomCard.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (activities.size() > 2) {
                        openActivity(activities.get(2).getId());
                    }
                }
            });
        }
    }

    private void updateRecentActivities() {
        if (getView() == null) {
            return;
        }

        // Example: with two activities, the start card shows the first, the top card the second,
        // the bottom card is invisible and the no-previous text is hidden. INVISIBLE keeps each
        // card's space in the layout.
        if (!activities.isEmpty()) {
            ImageLoader.loadImage(startCardImage, activities.get(0).getUri());
            startCardText.setText(activities.get(0).getName());

            if (activities.size() > 1) {
                noPreviousText.setVisibility(View.INVISIBLE);

                previousTopCard.setVisibility(View.VISIBLE);
                previousTopName.setText(activities.get(1).getName());
                ImageLoader.loadImage(previousTopImage, activities.get(1).getUri());

                if (activities.size() > 2) {
                    previousBottomCard.setVisibility(View.VISIBLE);
                    previousBottomName.setText(activities.get(2).getName());
                    ImageLoader.loadImage(previousBottomImage, activities.get(2).getUri());

                } else {
                    previousBottomCard.setVisibility(View.INVISIBLE);
                }
            } else {
                noPreviousText.setVisibility(View.VISIBLE);
                previousTopCard.setVisibility(View.INVISIBLE);
                previousBottomCard.setVisibility(View.INVISIBLE);
            }
        } else {
            // An empty list leaves the start card's text and image as they were.
            noPreviousText.setVisibility(View.VISIBLE);
            previousTopCard.setVisibility(View.INVISIBLE);
            previousBottomCard.setVisibility(View.INVISIBLE);
        }
    }

    private void showWeeklyTotal(List<Float> timeList) {

        if (getContext() == null) {
            return;
        }

        // Each float is added to a long with +=, which truncates the running sum after every step:
        // 1.5 and 1.5 give 1, then 2, not 3.
        long time = 0;
        for (int i = 0; i < timeList.size(); i++) {
            time += timeList.get(i);
        }
        String totalTime = TimeFormatter.formatDurationUnits(time, getContext());
        weekTimeText.setText(totalTime);
    }

    /**
     * Sets the activityChart up to display the weekly usage chart
     */
    private void drawWeeklyChart(List<Float> timeList) {

        if (getContext() == null) {
            return;
        }

        //Show the label if the chart is blank
        float max = Collections.max(timeList);
        // Collections.max throws on an empty list, so timeList needs at least one value. The label
        // shows only when the largest value is 0.
        graphLabel.setVisibility(max == 0 ? View.VISIBLE : View.GONE);

        // The plotted values come from GraphStyler.convertToTimeUnits, which is also given the
        // chart. The raw list still feeds the zero check above and the weekly total.
        List<Float> stackTimeList = GraphStyler.convertToTimeUnits(timeList, activityChart, getContext());
        // The x values 1 to 7 pair position by position with the converted values, one bar each.
        List<Integer> series1 = Arrays.asList(1, 2, 3, 4, 5, 6, 7);

        SimpleXYSeries brushSeries = new SimpleXYSeries(series1, stackTimeList, null);
        // Clearing first keeps a single series on the plot across repeated updates.
        activityChart.clear();
        activityChart.addSeries(brushSeries, new ActivityBarFormatter());
        GraphStyler.styleGraph(activityChart, stackTimeList, getContext());

    }

    private void openActivity(int id) {
        Intent intent = new Intent(getContext(), CreateAmendActivity.class);
        // The id travels under the activity_id extra. REORDER_TO_FRONT brings an existing
        // CreateAmendActivity forward instead of starting another.
        intent.putExtra("activity_id", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_home, container, false);

        // Only these three lookups are guarded; the later ones assume the inflated view is
        // non-null.
        if (v != null) {
            weekTimeText = (TextView) v.findViewById(R.id.activityThisWeekTime);
            graphLabel = (TextView) v.findViewById(R.id.graph_activity_time_label);
            activityChart = (XYPlot) v.findViewById(R.id.homeActivityChart);
        }

        parentFragment = getParentFragment();
        // The view model exists only when the parent is a ViewModelHolder, and it is cast to
        // HomeViewModel.
        if (parentFragment instanceof ViewModelHolder) {
            viewModel = (HomeViewModel) ((ViewModelHolder) parentFragment).getViewModel();
        }

        //Recent activities
        startCardText = (TextView) v.findViewById(R.id.homeStartActivityCardText);
        previousTopName = (TextView) v.findViewById(R.id.homePreviousActivityNameTop);
        previousBottomName = (TextView) v.findViewById(R.id.homePreviousActivityNameBottom);
        noPreviousText = (TextView) v.findViewById(R.id.homeNoPreviousActivitiesText);

        startCardImage = (ImageView) v.findViewById(R.id.homeStartActivityCardImage);
        previousTopImage = (ImageView) v.findViewById(R.id.homePreviousActivityImageTop);
        previousBottomImage = (ImageView) v.findViewById(R.id.homePreviousActivityImageBottom);

        startCard = (CardView) v.findViewById(R.id.homeStartActivityCard);
        previousTopCard = (CardView) v.findViewById(R.id.homePreviousActivityCardTop);
        previousBottomCard = (CardView) v.findViewById(R.id.homePreviousActivityCardBottom);

        if (viewModel != null) {
            viewModel.getRecentActivities().observe(this.getViewLifecycleOwner(), new Observer<List<Activity>>() {
                @Override
                public void onChanged(List<Activity> a) {
                    activities = a;
                    updateRecentActivities();
                }
            });
        }

        // The listeners are set once and read activities at click time.
        setupCardClickListeners();

        // Unlike the recent-activities observer, this call has no null check, so the parent must
        // supply the view model.
        viewModel.getChartData().observe(getViewLifecycleOwner(), new Observer<List<Float>>() {
            @Override
            public void onChanged(List<Float> timeList) {
                if (getContext() == null) {
                    return;
                }
                // A null list is replaced by GraphStyler.zeroWeekData, so the chart and total
                // still render.
                if (timeList == null) {
                    timeList = GraphStyler.zeroWeekData();
                }
                drawWeeklyChart(timeList);
                showWeeklyTotal(timeList);
            }
        });

        v.findViewById(R.id.homeProtectDetailsCard).setOnClickListener(this);

        return v;

    }

    @Override
    public void onValueChanged(Integer level) {

        if (getView() == null) return;

        TextView text = (TextView) getView().findViewById(R.id.homeProtectDetailsBatteryLevel);
        StatusTextHelper.setBatteryText(text, level);
    }

    @Override
    public void onIndexChanged(int index) {

        if (getView() == null) return;

        // There is no charging override here, unlike ActiveActivityFragment, so the connection
        // index is shown as received.
        TextView text = (TextView) getView().findViewById(R.id.homeProtectDetailsConnection);
        StatusTextHelper.setConnectionText(text, index);

    }

    /**
     * Sets the toolbar state and refreshes the connection status on starting the fragment
     */
    @Override
    public void onStart() {
        super.onStart();

        // Toolbar state 0 is set each time the fragment starts; then the HomeWrapperFragment
        // parent, if any, is asked to refresh its status.
        if (getActivity() != null && getActivity() instanceof MasterActivity) {
            ((MasterActivity) getActivity()).setToolbarState(0);
        }

        if (getParentFragment() != null && getParentFragment() instanceof HomeWrapperFragment ) {
            ((HomeWrapperFragment) getParentFragment()).refreshStatus();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // parentFragment is cast to HomeWrapperFragment without a check, and true is passed so
            // the connect counts as a user request.
            case R.id.homeProtectDetailsCard:
                ((HomeWrapperFragment) parentFragment).tryConnect(true);
        }

    }

    /**
     * Bar chart formatter that draws bars with ActivityBarRenderer
     **/
    class ActivityBarFormatter extends BarFormatter {

        public ActivityBarFormatter() {
        }

        /**
         * Returning ActivityBarRenderer makes the plot draw this series with the custom drawBar.
         */
        @Override
        public ActivityBarRenderer doGetRendererInstance(XYPlot plot) {
            return new ActivityBarRenderer(plot);
        }

        @Override
        public Class<ActivityBarRenderer> getRendererClass() {
            return ActivityBarRenderer.class;
        }

    }

    /**
     * Custom bar rendering that widens each bar and draws today's bar with a different drawable
     */
    class ActivityBarRenderer extends BarRenderer<ActivityBarFormatter> {

        ActivityBarRenderer(XYPlot plot) {
            super(plot);
        }

        @Override
        protected void drawBar(Canvas canvas, Bar<ActivityBarFormatter> bar, RectF rect) {

            if (bar.getY() == null) {
                return; // we don't have to worry about drawing anything if we have no data for this bar.
            }

            // Widens the bar by 5 pixels on each side: a rect from 20 to 40 becomes 15 to 45.
            int gap = 5;
            rect.left = rect.left - gap;
            rect.right = rect.right + gap;

            // Bars with no height, such as zero values, are skipped after widening, and so is
            // drawing without a context.
            if (rect.height() <= 0 || rect.width() <= 0 || getContext() == null) {
                return;
            }

            Calendar Cal = Calendar.getInstance();
            int day = Cal.get(Calendar.DAY_OF_WEEK);
            // Today's DAY_OF_WEEK is converted to a Monday-first index and compared with the bar's
            // index. A match gets bar_chart_no_fill_resource; every other bar gets
            // bar_chart_resource.
            if (bar.i == DateUtils.toMondayFirstIndex(day)) {
                Drawable bmpf = getContext().getResources().getDrawable(R.drawable.bar_chart_no_fill_resource);
                // The drawable is stretched to the widened rect, with its float edges truncated to
                // ints.
                bmpf.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
                bmpf.draw(canvas);

            } else {
                Drawable bmpf = getContext().getResources().getDrawable(R.drawable.bar_chart_resource);
                bmpf.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
                bmpf.draw(canvas);
            }

        }

    }
}
