// Stand-in for MPAndroidChart 3.0 (not served here): only the members Words Per Minute calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * An axis's range, either set by hand or computed from the data by calculate(), its limit lines
 * and its label formatter.
 */
public abstract class AxisBase {
    protected float mAxisMinimum = 0f;
    protected float mAxisMaximum = 0f;
    protected boolean mCustomAxisMin = false;
    protected boolean mCustomAxisMax = false;
    private IAxisValueFormatter mValueFormatter;
    private final List<LimitLine> mLimitLines = new ArrayList<>();

    public float getAxisMinimum() { return mAxisMinimum; }
    public float getAxisMaximum() { return mAxisMaximum; }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public void resetAxisMinimum() { mCustomAxisMin = false; }
    public void resetAxisMaximum() { mCustomAxisMax = false; }

    /** Takes the data's range for each bound not set by hand, with the axis's own spacing. */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        if (min == max) {
            min -= 1f;
            max += 1f;
        }
        float range = max - min;
        mAxisMinimum = mCustomAxisMin ? mAxisMinimum : min - range * getSpaceFraction();
        mAxisMaximum = mCustomAxisMax ? mAxisMaximum : max + range * getSpaceFraction();
    }

    protected float getSpaceFraction() { return 0f; }

    public void setEnabled(boolean enabled) { }
    public void setGranularity(float granularity) { }
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) { }
    public void setValueFormatter(IAxisValueFormatter formatter) { mValueFormatter = formatter; }
    public IAxisValueFormatter getValueFormatter() { return mValueFormatter; }
    public void addLimitLine(LimitLine line) { mLimitLines.add(line); }
    public void removeAllLimitLines() { mLimitLines.clear(); }
    public List<LimitLine> getLimitLines() { return mLimitLines; }
    public void setDrawLimitLinesBehindData(boolean behind) { }
}
