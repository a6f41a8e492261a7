// Stand-in for the MPAndroidChart fork used by the vote chart: the fork's bar entry with its option and animation start height (data.CustomBarEntry).
package com.github.mikephil.charting.data;

public class CustomBarEntry extends BarEntry {
    public final int option;
    public float start; // height an animation starts from

    public CustomBarEntry(float x, float y, int option) {
        super(x, y);
        this.option = option;
    }

    public void setAnimationStart(int start) { this.start = start; }
}
