// Stand-in for MPAndroidChart's XAxis: the range of x the chart spreads its bars over.
package com.github.mikephil.charting.components;

public class XAxis {
    /**
     * Unset bounds stay 0 and 1 here; MPAndroidChart derives them from the data.
     */
    private float axisMinimum = 0f;
    private float axisMaximum = 1f;

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }
}
