// Stand-in for MPAndroidChart 3.0 (not served here): only the members Words Per Minute calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The entries of one line, kept in x order, with the few drawing sizes that are set. */
public class LineDataSet {
    private final List<Entry> mEntries;
    private final String mLabel;
    float mLineWidth = 1f;
    float mCircleRadius = 4f;
    float mCircleHoleRadius = 2f;
    float mValueTextSize = 9f;

    public LineDataSet(List<Entry> entries, String label) {
        mEntries = entries == null ? new ArrayList<Entry>() : entries;
        mLabel = label;
    }

    public List<Entry> getValues() { return mEntries; }
    public void setLineWidth(float width) { mLineWidth = width; }
    public void setCircleRadius(float radius) { mCircleRadius = radius; }
    public void setCircleHoleRadius(float radius) { mCircleHoleRadius = radius; }
    public void setValueTextSize(float size) { mValueTextSize = size; }
}
