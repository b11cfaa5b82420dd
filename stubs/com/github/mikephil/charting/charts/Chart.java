// Stand-in for MPAndroidChart's Chart: the base chart view. It keeps the data, description and
// legend it is given and draws the legend plainly; subclasses draw the data.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T data;
    private Description description = new Description();
    private final Legend legend = new Legend();
    protected boolean touchEnabled = true;
    private float extraLeft, extraTop, extraRight, extraBottom;
    /** Animation progress 0..1 applied to the drawn values. */
    protected float phase = 1f;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        calcMinMax();
        invalidate();
    }

    /** Works out the ranges of the new data. */
    protected void calcMinMax() {
    }

    /** Forgets the data; the chart then draws nothing. */
    public void clear() {
        data = null;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // Both durations run as one animation lasting the longer of the two, and only the drawn y
        // values grow, whereas MPAndroidChart animates x and y separately and its x animation
        // reveals the entries from left to right.
        animator.setDuration(Math.max(durationMillisX, durationMillisY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Extra space in dp around the chart. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
        invalidate();
    }

    public void setExtraTopOffset(float offset) {
        extraTop = offset;
        invalidate();
    }

    public void setExtraBottomOffset(float offset) {
        extraBottom = offset;
        invalidate();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data nothing at all is drawn here, whereas MPAndroidChart shows its no-data text
        // in the middle of the view.
        if (data == null) return;
        RectF area = new RectF(getPaddingLeft() + dp(extraLeft), getPaddingTop() + dp(extraTop),
                getWidth() - getPaddingRight() - dp(extraRight), getHeight() - getPaddingBottom() - dp(extraBottom));
        if (legend.isEnabled()) drawLegend(canvas, area);
        // The description is kept but never drawn here, whereas MPAndroidChart draws an enabled
        // description in the bottom right corner of the chart.
        drawChart(canvas, area);
    }

    /** Draws the data inside the given area. */
    protected abstract void drawChart(Canvas canvas, RectF area);

    /** Draws one colour key per stack part, pie slice or labelled series, and takes its room from area. */
    private void drawLegend(Canvas canvas, RectF area) {
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            if (set instanceof IPieDataSet) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    labels.add(((IPieDataSet) set).getEntryForIndex(i).getLabel());
                    colors.add(set.getColor(i));
                }
            } else if (set instanceof IBarDataSet && set.getEntryCount() > 0
                    && ((BarEntry) set.getEntryForIndex(0)).getYVals().length > 1) {
                String[] stackLabels = ((IBarDataSet) set).getStackLabels();
                for (int i = 0; i < stackLabels.length; i++) {
                    labels.add(stackLabels[i]);
                    colors.add(set.getColor(i));
                }
            } else if (set.getLabel() != null && set.getLabel().length() > 0) {
                labels.add(set.getLabel());
                colors.add(set.getColor(0));
            }
        }
        if (labels.isEmpty()) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(legend.getTextSize()));
        float box = paint.getTextSize();
        float gap = box / 2;
        float lineHeight = box * 1.5f;
        // lay the keys out in lines
        List<List<Integer>> lines = new ArrayList<>();
        List<Integer> line = new ArrayList<>();
        float lineWidth = 0;
        for (int i = 0; i < labels.size(); i++) {
            float w = box + gap + paint.measureText(labels.get(i)) + box;
            if (legend.isWordWrapEnabled() && !line.isEmpty() && lineWidth + w > area.width()) {
                lines.add(line);
                line = new ArrayList<>();
                lineWidth = 0;
            }
            line.add(i);
            lineWidth += w;
        }
        lines.add(line);
        float top = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP
                ? area.top : area.bottom - lines.size() * lineHeight;
        for (int l = 0; l < lines.size(); l++) {
            float width = 0;
            for (int i : lines.get(l)) width += box + gap + paint.measureText(labels.get(i)) + box;
            float x = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT
                    ? area.left : area.right - width;
            float y = top + l * lineHeight + (lineHeight - box) / 2;
            for (int i : lines.get(l)) {
                paint.setColor(colors.get(i));
                canvas.drawRect(x, y, x + box, y + box, paint);
                paint.setColor(android.graphics.Color.BLACK);
                canvas.drawText(labels.get(i), x + box + gap, y + box * 0.85f, paint);
                x += box + gap + paint.measureText(labels.get(i)) + box;
            }
        }
        if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
            area.top += lines.size() * lineHeight;
        } else {
            area.bottom -= lines.size() * lineHeight;
        }
    }
}
