// Stand-in for MPAndroidChart 3.0 (not served here): only the members Words Per Minute calls.
package com.github.mikephil.charting.components;

public class Description {
    public void setEnabled(boolean enabled) { }
}
