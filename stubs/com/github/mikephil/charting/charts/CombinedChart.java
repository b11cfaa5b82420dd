// Stand-in for MPAndroidChart's CombinedChart: draws bar and line data in one chart, in the given order.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;

public class CombinedChart extends BarLineChartBase<CombinedData> {

    /**
     * Only bars and lines exist here, whereas MPAndroidChart also has BUBBLE, CANDLE and SCATTER.
     */
    public enum DrawOrder { BAR, LINE }

    private DrawOrder[] drawOrder = { DrawOrder.BAR, DrawOrder.LINE };

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawOrder(DrawOrder[] order) {
        drawOrder = order;
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (DrawOrder order : drawOrder) {
            if (order == DrawOrder.BAR) drawBars(canvas, data.getBarData());
            else drawLines(canvas, data.getLineData());
        }
    }
}
