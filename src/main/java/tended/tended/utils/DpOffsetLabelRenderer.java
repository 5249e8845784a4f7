/*
 * Draws an androidplot grid line label with a fixed extra shift given in dp. The first drawLabel
 * formats the value, rotates the canvas about the label point and calls the second drawLabel,
 * which adds the offset and draws the text. The canvas state is saved before both steps and
 * restored after them.
 */
package tended.tended.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.androidplot.util.PixelUtils;
import com.androidplot.xy.XYGraphWidget;

/**
 * Renders a line label shifted by an offset given in dp.
 */
public class DpOffsetLabelRenderer extends XYGraphWidget.LineLabelRenderer {
    private float offsetXdp;
    private float offsetYdp;

    public DpOffsetLabelRenderer(float offsetXdp, float offsetYdp) {
        this.offsetXdp = offsetXdp;
        this.offsetYdp = offsetYdp;
    }

    @Override
    public void drawLabel(Canvas canvas, XYGraphWidget.LineLabelStyle style, Number xVal, float x, float y,
                          boolean drawTextBox) {

        int save = canvas.save();
        try {
            String text = style.getFormat().format(xVal);
            canvas.rotate(style.getRotation(), x, y);
            drawLabel(canvas, text, style.getPaint(), x,
                    y, drawTextBox);
        } finally {
            // Restores the canvas even if formatting or drawing throws.
            canvas.restoreToCount(save);
        }
    }

    @Override
    protected void drawLabel(Canvas canvas, String text, Paint style, float x, float y,
                             boolean drawTextBox) {

        // The shift is applied after the rotation, so it runs along the rotated axes.
        x += PixelUtils.dpToPix(offsetXdp);
        y += PixelUtils.dpToPix(offsetYdp);
        canvas.drawText(text, x, y, style);
    }
}
