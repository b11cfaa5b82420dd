// Stand-in for MPAndroidChart's PieChart: draws its slices plainly around a hole with a centre text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

public class PieChart extends Chart<ChartData<IPieDataSet>> {
    private CharSequence centerText = "";
    private int entryLabelColor = Color.WHITE;
    private int holeColor = Color.WHITE;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        if (data.getDataSets().isEmpty()) return;
        IPieDataSet set = data.getDataSets().get(0);
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) total += set.getEntryForIndex(i).getY();
        float cx = area.centerX(), cy = area.centerY();
        float radius = Math.min(area.width(), area.height()) / 2 - dp(set.getSelectionShift());
        if (radius <= 0) return;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        // The hole is always half the radius, and no translucent circle is drawn around it,
        // whereas MPAndroidChart's default is a 50 % hole inside a 55 % translucent circle.
        float holeRadius = radius / 2;
        float gap = set.getEntryCount() > 1 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0f;
        RectF hole = new RectF(cx - holeRadius, cy - holeRadius, cx + holeRadius, cy + holeRadius);
        paint.setStyle(Paint.Style.FILL);
        float angle = 270f;
        for (int i = 0; i < set.getEntryCount() && total > 0; i++) {
            float sweep = set.getEntryForIndex(i).getY() / total * 360f * phase;
            float drawn = Math.max(0f, Math.min(sweep - gap, 359.99f));
            Path ring = new Path();
            ring.arcTo(oval, angle + gap / 2, drawn, true);
            ring.arcTo(hole, angle + gap / 2 + drawn, -drawn);
            ring.close();
            paint.setColor(set.getColor(i));
            canvas.drawPath(ring, paint);
            angle += sweep;
        }
        paint.setColor(holeColor);
        canvas.drawCircle(cx, cy, holeRadius, paint);

        // labels and values
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(set.getValueTextSize()));
        float lineHeight = paint.getTextSize() * 1.2f;
        angle = 270f;
        for (int i = 0; i < set.getEntryCount() && total > 0; i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = e.getY() / total * 360f * phase;
            double mid = Math.toRadians(angle + sweep / 2);
            angle += sweep;
            String value = set.isDrawValuesEnabled() ? set.getValueFormatter().getFormattedValue(e.getY()) : null;
            drawSliceText(canvas, set, set.getXValuePosition(), e.getLabel(), entryLabelColor, mid, cx, cy, radius, holeRadius, -lineHeight / 2);
            drawSliceText(canvas, set, set.getYValuePosition(), value, set.getValueTextColor(), mid, cx, cy, radius, holeRadius, lineHeight / 2);
        }
        paint.setColor(Color.BLACK);
        paint.setTextSize(dp(12f));
        String[] lines = centerText.toString().split("\n");
        float y = cy - (lines.length - 1) * paint.getTextSize() * 0.6f + paint.getTextSize() / 3;
        for (String line : lines) {
            canvas.drawText(line, cx, y, paint);
            y += paint.getTextSize() * 1.2f;
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /** Draws a label in the middle of its slice, or outside it joined by a line. */
    private void drawSliceText(Canvas canvas, IPieDataSet set, PieDataSet.ValuePosition position, String text, int color,
                               double mid, float cx, float cy, float radius, float holeRadius, float dy) {
        if (text == null || text.length() == 0) return;
        float r = position == PieDataSet.ValuePosition.INSIDE_SLICE ? (radius + holeRadius) / 2 : radius * 1.15f;
        float x = cx + (float) Math.cos(mid) * r, y = cy + (float) Math.sin(mid) * r;
        if (position == PieDataSet.ValuePosition.OUTSIDE_SLICE) {
            paint.setColor(set.getValueLineColor());
            // A single straight line runs from the rim to the text here, whereas MPAndroidChart
            // draws the value line in two parts.
            canvas.drawLine(cx + (float) Math.cos(mid) * radius, cy + (float) Math.sin(mid) * radius, x, y, paint);
        }
        paint.setColor(color);
        canvas.drawText(text, x, y + dy + paint.getTextSize() / 3, paint);
    }
}
