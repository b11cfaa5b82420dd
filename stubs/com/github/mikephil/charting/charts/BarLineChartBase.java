// Stand-in for MPAndroidChart's BarLineChartBase: a chart with an x axis, left and right y axes,
// a grid and a window over the x range that can be moved (by dragging or moveViewToAnimated).
// It draws bars and lines plainly; it does not zoom.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    /** Width of a bar in x units. */
    protected static final float BAR_WIDTH = 0.85f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean drawGridBackground;
    private boolean drawBorders;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    /** x value at the left edge of the visible window; clamped to the data when drawn. */
    private float viewLeft = -Float.MAX_VALUE;
    private float lastTouchX;
    // set while drawing
    private final RectF content = new RectF();
    private float windowLeft, windowWidth;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    /** This stand-in does not zoom, so there is nothing to turn off. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** At most this many x units are shown at once; a value of 0 or less shows the whole range. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange > 0 ? maxXRange : Float.MAX_VALUE;
        invalidate();
    }

    /** Limits zooming in; this stand-in never zooms in, so the window is never narrower than asked. */
    public void setVisibleXRangeMinimum(float minXRange) {
    }

    /** Moves the left edge of the visible window to xValue over the given time. */
    public void moveViewToAnimated(float xValue, float yValue, YAxis.AxisDependency axis, long duration) {
        // Only the left edge moves here, and yValue and axis are ignored, whereas MPAndroidChart's
        // moveViewToAnimated also centres the view on yValue on the given axis.
        ValueAnimator animator = ValueAnimator.ofFloat(windowWidth > 0 ? windowLeft : xValue, xValue);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                viewLeft = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** Extra x room on each side of the data. */
    protected float xSpace() {
        return 0f;
    }

    @Override
    protected void calcMinMax() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        float[] left = {Float.MAX_VALUE, -Float.MAX_VALUE};
        float[] right = {Float.MAX_VALUE, -Float.MAX_VALUE};
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            float[] range = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? left : right;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                float low = e.getY(), high = e.getY();
                if (e instanceof BarEntry) {
                    low = ((BarEntry) e).getNegativeSum() < 0 ? ((BarEntry) e).getNegativeSum() : e.getY();
                    high = ((BarEntry) e).getNegativeSum() < 0 ? ((BarEntry) e).getPositiveSum() : e.getY();
                }
                range[0] = Math.min(range[0], low);
                range[1] = Math.max(range[1], high);
            }
        }
        if (xMin > xMax) xMin = xMax = 0f;
        if (left[0] > left[1]) left = right[0] > right[1] ? new float[] {0f, 0f} : right;
        if (right[0] > right[1]) right = left;
        xAxis.calculate(xMin - xSpace(), xMax + xSpace());
        axisLeft.calculate(left[0], left[1]);
        axisRight.calculate(right[0], right[1]);
    }

    /** Draws the data sets inside the content rectangle. */
    protected abstract void drawData(Canvas canvas);

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        paint.setStyle(Paint.Style.FILL);
        // room for the labels
        List<Float> leftLabels = axisLeft.computeLabelValues(axisLeft.getAxisMinimum(), axisLeft.getAxisMaximum());
        List<Float> rightLabels = axisRight.computeLabelValues(axisRight.getAxisMinimum(), axisRight.getAxisMaximum());
        float leftWidth = labelWidth(axisLeft, leftLabels);
        float rightWidth = labelWidth(axisRight, rightLabels);
        paint.setTextSize(dp(xAxis.getTextSize()));
        float xLabelHeight = showsLabels(xAxis) ? paint.getTextSize() * 1.6f : 0f;
        boolean xOnTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        content.set(area.left + leftWidth, area.top + (xOnTop ? xLabelHeight : 0f),
                area.right - rightWidth, area.bottom - (xOnTop ? 0f : xLabelHeight));
        if (content.width() <= 0 || content.height() <= 0) return;

        // visible window of the x range
        float total = xAxis.getAxisMaximum() - xAxis.getAxisMinimum();
        windowWidth = Math.min(total, visibleXRangeMaximum);
        windowLeft = Math.max(xAxis.getAxisMinimum(), Math.min(viewLeft, xAxis.getAxisMaximum() - windowWidth));
        viewLeft = windowLeft;

        if (drawGridBackground) {
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(content, paint);
        }
        List<Float> xLabels = xAxis.computeLabelValues(windowLeft, windowLeft + windowWidth);
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(dp(0.5f));
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            for (float v : xLabels) canvas.drawLine(px(v), content.top, px(v), content.bottom, paint);
        }
        drawHorizontalGrid(canvas, axisLeft, leftLabels);
        drawHorizontalGrid(canvas, axisRight, rightLabels);

        canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        canvas.restore();

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(dp(1f));
        if (drawBorders) canvas.drawRect(content, paint);
        if (xAxis.isEnabled()) {
            float y = xOnTop ? content.top : content.bottom;
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        if (axisLeft.isEnabled()) canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        if (axisRight.isEnabled()) canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
        paint.setStyle(Paint.Style.FILL);

        // labels
        paint.setColor(Color.BLACK);
        if (showsLabels(xAxis)) {
            paint.setTextSize(dp(xAxis.getTextSize()));
            paint.setTextAlign(Paint.Align.CENTER);
            float y = xOnTop ? content.top - paint.getTextSize() * 0.4f : content.bottom + paint.getTextSize() * 1.2f;
            for (float v : xLabels) {
                canvas.save();
                canvas.rotate(xAxis.getLabelRotationAngle(), px(v), y);
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(v), px(v), y, paint);
                canvas.restore();
            }
        }
        drawYLabels(canvas, axisLeft, leftLabels, content.left - dp(4f), Paint.Align.RIGHT);
        drawYLabels(canvas, axisRight, rightLabels, content.right + dp(4f), Paint.Align.LEFT);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private boolean showsLabels(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private float labelWidth(YAxis axis, List<Float> labels) {
        if (!showsLabels(axis)) return 0f;
        paint.setTextSize(dp(axis.getTextSize()));
        float width = 0f;
        for (float v : labels) width = Math.max(width, paint.measureText(axis.getValueFormatter().getFormattedValue(v)));
        return width + dp(8f);
    }

    private void drawHorizontalGrid(Canvas canvas, YAxis axis, List<Float> labels) {
        if (!axis.isEnabled() || !axis.isDrawGridLinesEnabled()) return;
        for (float v : labels) canvas.drawLine(content.left, py(v, axis), content.right, py(v, axis), paint);
    }

    private void drawYLabels(Canvas canvas, YAxis axis, List<Float> labels, float x, Paint.Align align) {
        if (!showsLabels(axis)) return;
        paint.setTextSize(dp(axis.getTextSize()));
        paint.setTextAlign(align);
        for (float v : labels) {
            canvas.drawText(axis.getValueFormatter().getFormattedValue(v), x, py(v, axis) + paint.getTextSize() / 3, paint);
        }
    }

    /** Pixel x of an x value. */
    protected float px(float x) {
        return content.left + (x - windowLeft) / windowWidth * content.width();
    }

    /** Pixel y of a value on the given axis. */
    protected float py(float y, YAxis axis) {
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        return content.bottom - (y - axis.getAxisMinimum()) / range * content.height();
    }

    private YAxis axisOf(IDataSet<? extends Entry> set) {
        return set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
    }

    /** Draws each bar, split into its stack parts, with the value labels of its data set. */
    protected void drawBars(Canvas canvas, BarData barData) {
        if (barData == null) return;
        for (IBarDataSet set : barData.getDataSets()) {
            YAxis axis = axisOf(set);
            paint.setTextSize(dp(set.getValueTextSize()));
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = px(e.getX() - BAR_WIDTH / 2), right = px(e.getX() + BAR_WIDTH / 2);
                float[] vals = e.getYVals();
                float pos = 0f, neg = 0f;
                for (int k = 0; k < vals.length; k++) {
                    float from = vals[k] >= 0 ? pos : neg;
                    float to = from + vals[k] * phase;
                    if (vals[k] >= 0) pos = to; else neg = to;
                    paint.setColor(vals.length > 1 ? set.getColor(k) : set.getColor(i));
                    canvas.drawRect(left, Math.min(py(from, axis), py(to, axis)), right, Math.max(py(from, axis), py(to, axis)), paint);
                    if (set.isDrawValuesEnabled()) {
                        paint.setColor(set.getValueTextColor());
                        String text = vals.length > 1
                                ? set.getValueFormatter().getBarStackedLabel(vals[k], e)
                                : set.getValueFormatter().getFormattedValue(vals[k]);
                        float y = vals.length > 1 ? (py(from, axis) + py(to, axis)) / 2 + paint.getTextSize() / 3
                                : vals[k] >= 0 ? py(to, axis) - paint.getTextSize() / 3 : py(to, axis) + paint.getTextSize();
                        canvas.drawText(text, (left + right) / 2, y, paint);
                    }
                }
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /** Draws each line, straight or smoothed, with a circle and the value label at each point. */
    protected void drawLines(Canvas canvas, LineData lineData) {
        if (lineData == null) return;
        for (ILineDataSet set : lineData.getDataSets()) {
            if (set.getEntryCount() == 0) continue;
            YAxis axis = axisOf(set);
            Path path = new Path();
            float prevX = 0f, prevY = 0f;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = px(e.getX()), y = py(e.getY() * phase, axis);
                if (i == 0) {
                    path.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    float mid = (prevX + x) / 2;
                    path.cubicTo(mid, prevY, mid, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                prevX = x;
                prevY = y;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setColor(set.getColor(0));
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(dp(set.getValueTextSize()));
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = px(e.getX()), y = py(e.getY() * phase, axis);
                paint.setColor(set.getCircleColor());
                // Circles are drawn solid, whereas MPAndroidChart by default draws a hole in each
                // line circle.
                canvas.drawCircle(x, y, dp(set.getCircleRadius()), paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getValueTextColor());
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), x,
                            y - dp(set.getCircleRadius()) - paint.getTextSize() / 3, paint);
                }
            }
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }

    /** Dragging sideways moves the visible window when it shows only part of the x range. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only sideways dragging is handled here, whereas MPAndroidChart's chart also highlights a
        // value on tap, flings and zooms by pinch or double tap.
        if (!touchEnabled || data == null || windowWidth >= xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            viewLeft -= (event.getX() - lastTouchX) / content.width() * windowWidth;
            invalidate();
        }
        lastTouchX = event.getX();
        return true;
    }
}
