/*
 * Prepares millisecond totals and an androidplot XYPlot for a seven-day chart. convertToTimeUnits
 * picks hours, minutes or seconds from the largest value, divides every value by that unit and
 * sets the graph's range title to match, so it needs the same graph that will show the data.
 * styleGraph then fixes both axes: a domain from 0 to 8 with Monday to Sunday labelled at 1 to 7,
 * and a range from 0 to an even maximum with three labels. zeroWeekData supplies seven zeroes for
 * a week with no data.
 */
package app.activity.sos;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.androidplot.ui.Size;
import com.androidplot.ui.SizeMode;
import com.androidplot.util.PixelUtils;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.StepMode;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tended.tended.R;
import tended.tended.utils.DpOffsetLabelRenderer;

/**
 * Style the graph
 */
public final class GraphStyler {
    /**
     * Maps a duration to a unit code: 0 for at least one hour, 1 for at least one minute, and 2
     * otherwise. Both conversions truncate, so 5,400,000 ms (1.5 h) gives 0 and 3,599,999 ms gives
     * 59 minutes and so 1.
     */
    private static int chooseTimeUnit(long milliseconds) {
        final long hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
        final long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
        final int timeUnit;

        // Hours are tested first because any duration of an hour or more also has at least one
        // minute.
        if (hours >= 1) {
            timeUnit = 0;
        } else if (minutes >= 1) {
            timeUnit = 1;
        } else {
            timeUnit = 2;
        }

        return timeUnit;
    }

    /**
     * @return 7 zeroes
     */
    public static ArrayList<Float> zeroWeekData() {
        // Arrays.asList returns a fixed-size list; wrapping it in an ArrayList lets callers add or
        // remove entries. There is one zero for each weekday, matching the seven labelled domain
        // positions in styleGraph.
        return new ArrayList<>(Arrays.asList(0f, 0f, 0f, 0f, 0f, 0f, 0f));
    }

    /**
     * Convert milliseconds to hours, minutes or seconds
     *
     * @param values the values to convert
     */
    public static List<Float> convertToTimeUnits(List<Float> values, XYPlot graph, Context context) {
        // The unit comes from the largest value alone, so every value shares one divisor.
        // Collections.max throws NoSuchElementException on an empty list, and the cast drops
        // fractional milliseconds.
        int timeUnit = chooseTimeUnit((long) Collections.max(values).floatValue());

        final float conversionDivisor;

        switch (timeUnit) {
            case 0:
                // hours
                conversionDivisor = 3600 * 1000;
                break;
            case 1:
                // minutes
                conversionDivisor = 60 * 1000;
                break;
            default:
                // assume seconds
                conversionDivisor = 1000;
        }

        // The title is set as a side effect before the values are converted, so the graph's label
        // always matches the unit chosen here.
        setRangeTitle(timeUnit, graph, context);

        ArrayList<Float> newValues = new ArrayList<>();

        for (int i = 0; i < values.size(); i++) {
            newValues.add(values.get(i) / conversionDivisor);

            // Only hour values are capped: 90,000,000 ms divides to 25 and is stored as 24,
            // keeping a value within a single day. Minute and second values are never capped.
            if (timeUnit == 0 && newValues.get(i) > 24) {
                newValues.set(i, 24f);
            }
        }

        return newValues;
    }

    /**
     * Codes other than 0 to 2 fall through the switch and leave the current title unchanged.
     * chooseTimeUnit returns only those three codes.
     */
    private static void setRangeTitle(int timeUnit, XYPlot graph, Context context) {
        switch (timeUnit) {
            case 0: graph.getRangeTitle().setText(context.getString(R.string.hours));
                break;
            case 1: graph.getRangeTitle().setText(context.getString(R.string.minutes));
                break;
            case 2: graph.getRangeTitle().setText(context.getString(R.string.seconds));
                break;
        }
    }

    /**
     * Style the graph
     *
     * @param graph  the graph
     * @param values the dataset values
     */
    public static void styleGraph(XYPlot graph, List<Float> values, final Context context) {

        // Passed as the second argument to the DpOffsetLabelRenderer installed on the left edge
        // below.
        final float RANGE_TITLE_OFFSET_DP = 2.75f;
        // Rounds the maximum up to an even number so that half of it is a whole number. For
        // example, a max of 4.1 gives ceil(2.05) * 2 = 6, and a max of 4 stays 4. A max of 0
        // gives 2, so the range never collapses.
        final float rangeMax = (float) Math.max(1, Math.ceil(Collections.max(values) / 2)) * 2;

        /* Clear out the axis edges */
        graph.setPlotMargins(0, 0, 0, 0);

        /* Change graph sizes */
        graph.getGraph().setSize(new Size(0, SizeMode.FILL, 0, SizeMode.FILL));

        /* Increase margins on the bottom and left of the graph */
        graph.getGraph().setMarginBottom(PixelUtils.dpToPix(20));
        graph.getGraph().setMarginLeft(PixelUtils.dpToPix(10));

        /* Hide legend */
        graph.getLegend().setVisible(false);

        /* Make domain and range grid lines invisible (color with zero alpha) */
        Paint paint = new Paint();
        // As an ARGB int, 255 is 0x000000FF, so its alpha byte is 0. The same Paint is then reused
        // for the main and sub grid lines on both axes.
        paint.setColor(255);
        graph.getGraph().setDomainGridLinePaint(paint);
        graph.getGraph().setDomainSubGridLinePaint(paint);

        graph.getGraph().setRangeGridLinePaint(paint);
        graph.getGraph().setRangeSubGridLinePaint(paint);

        /* Set fixed ranges */
        graph.setDomainBoundaries(0, 8, BoundaryMode.FIXED);

        // With the step set to half of rangeMax, the range shows exactly three labels: 0, the
        // half, and the maximum. For a rangeMax of 6 these are 0, 3 and 6, all whole numbers
        // because rangeMax is even.
        graph.setRangeBoundaries(0f, rangeMax, BoundaryMode.FIXED);
        // The domain runs from 0 to 8 in steps of 1, giving nine positions. The bottom formatter
        // names 1 to 7 and leaves 0 and 8 blank, which pads both ends of the week.
        graph.setDomainStep(StepMode.INCREMENT_BY_VAL, 1);
        graph.setRangeStep(StepMode.INCREMENT_BY_VAL, rangeMax / 2f);

        XYGraphWidget xyGraphWidget = graph.getGraph();

        xyGraphWidget.getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).getPaint().setTextAlign(Paint.Align.CENTER);
        XYGraphWidget.LineLabelStyle leftLineLabelStyle = graph.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT);
        leftLineLabelStyle.getPaint().setTextAlign(Paint.Align.CENTER);
        xyGraphWidget.setLineLabelRenderer(XYGraphWidget.Edge.LEFT, new DpOffsetLabelRenderer(0, RANGE_TITLE_OFFSET_DP));

        Typeface font = ResourcesCompat.getFont(context, R.font.montreal_medium);
        leftLineLabelStyle.getPaint().setTypeface(font);
        xyGraphWidget.getLineLabelStyle(XYGraphWidget.Edge.LEFT).getPaint().setTypeface(font);
        graph.getRangeTitle().setMarginLeft(PixelUtils.dpToPix(2));
        graph.getRangeTitle().setMarginBottom(PixelUtils.dpToPix(24));
        graph.getRangeTitle().getLabelPaint().setTypeface(font);

        graph.getGraph().getRangeOriginLinePaint().setTextAlign(Paint.Align.CENTER);

        xyGraphWidget.getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(
                new Format() {
                    @Override
                    public StringBuffer format(Object object, StringBuffer buffer,
                                               FieldPosition field) {
                        // Values are rounded before matching, so 2.6 shows as Wednesday; anything
                        // outside 1 to 7 appends nothing.
                        switch (Math.round(((Number) object).floatValue())) {
                            case 1: buffer.append(context.getString(R.string.activity_graph_monday)); break;
                            case 2: buffer.append(context.getString(R.string.activity_graph_tuesday)); break;
                            case 3: buffer.append(context.getString(R.string.activity_graph_wednesday)); break;
                            case 4: buffer.append(context.getString(R.string.activity_graph_thursday)); break;
                            case 5: buffer.append(context.getString(R.string.activity_graph_friday)); break;
                            case 6: buffer.append(context.getString(R.string.activity_graph_saturday)); break;
                            case 7: buffer.append(context.getString(R.string.activity_graph_sunday)); break;
                            default: buffer.append("");
                        }

                        return buffer;
                    }

                    @Override
                    public Object parseObject(String string, ParsePosition position) {
                        return null;
                    }
                }
        );

        graph.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).setFormat(
                new Format() {
                    @Override
                    public StringBuffer format(Object object, StringBuffer buffer,
                                               FieldPosition field) {
                        // Each range label is rounded to a whole number, so 3.0 shows as 3.
                        buffer.append(Math.round(((Number) object).floatValue()));

                        return buffer;
                    }

                    @Override
                    public Object parseObject(String string, ParsePosition position) {
                        return null;
                    }
                }
        );

        graph.getGraph().getLineLabelInsets().setBottom(PixelUtils.dpToPix(-1));
    }
}
