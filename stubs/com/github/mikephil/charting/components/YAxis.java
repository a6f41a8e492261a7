// Stand-in for the MPAndroidChart fork used by the vote chart: a y axis (components.YAxis).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public float space; // kept only; no effect here

    public void o0(float space) { this.space = space; }
}
