// Stand-in for MPAndroidChart 3.0 (not served here): only the members Words Per Minute calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public void setDrawZeroLine(boolean draw) { }

    /** Ten percent of the range is left free above and below the data. */
    @Override
    protected float getSpaceFraction() { return 0.1f; }
}
