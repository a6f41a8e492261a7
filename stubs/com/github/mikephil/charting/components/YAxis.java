// Stand-in for the MPAndroidChart fork used by the vote chart: a y axis (components.YAxis).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public float spaceTop; // kept only; no effect here

    public void setSpaceTop(float space) { spaceTop = space; }
}
