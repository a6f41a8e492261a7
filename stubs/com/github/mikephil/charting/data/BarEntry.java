// Stand-in for the MPAndroidChart fork used by the vote chart: one bar value (data.BarEntry).
package com.github.mikephil.charting.data;

public class BarEntry {
    public float x, y;

    public BarEntry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getY() { return y; }

    public void setY(float y) { this.y = y; }
}
