// Stand-in for MPAndroidChart's BarChart: draws its (stacked) bars plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean fitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Widens the x range by half a bar on each side so the first and last bars show whole. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
        if (data != null) calcMinMax();
    }

    @Override
    protected float xSpace() {
        return fitBars ? BAR_WIDTH / 2 : 0f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        drawBars(canvas, data);
    }
}
