// Stand-in for MPAndroidChart's BarEntry: a stacked bar at x; y is the sum of the stack values.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    private float[] yVals;
    private float positiveSum;
    private float negativeSum;

    public BarEntry(float x, float[] vals) {
        super(x, 0f);
        setVals(vals);
    }

    public float[] getYVals() {
        return yVals;
    }

    public void setVals(float[] vals) {
        yVals = vals;
        positiveSum = 0f;
        negativeSum = 0f;
        for (float v : vals) {
            if (v >= 0) positiveSum += v; else negativeSum += v;
        }
        setY(positiveSum + negativeSum);
    }

    /** Sum of the stack values at or above zero. */
    public float getPositiveSum() {
        return positiveSum;
    }

    /** Sum of the stack values below zero (zero or negative). */
    public float getNegativeSum() {
        return negativeSum;
    }
}
