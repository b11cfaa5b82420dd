// Stand-in for MPAndroidChart's YAxis: the left or right value axis of bar and combined charts.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency axisDependency;

    public YAxis(AxisDependency position) {
        axisDependency = position;
        spacePercent = 0.1f;
    }

    public AxisDependency getAxisDependency() {
        return axisDependency;
    }
}
