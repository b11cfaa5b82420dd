// Stand-in for MPAndroidChart's Description: the chart description. Nothing gives it a text, so
// the stand-in keeps only the enabled flag and draws nothing.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
