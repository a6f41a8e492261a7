// Stand-in for the MPAndroidChart fork used by the vote chart: an axis's settings (components.AxisBase).
package com.github.mikephil.charting.components;

import android.graphics.Color;

import e.c.a.a.c.c;

public class AxisBase extends ComponentBase {
    public c formatter;
    public int axisLineColor = Color.GRAY, gridColor = Color.GRAY, labelCount = 6;
    public float min, max = 1f, granularity = 1f, gridLineWidth = 1f;
    public boolean centerLabels, drawGridLines = true, drawLabels = true, drawAxisLine = true, granularityEnabled;

    public void W(c formatter) { this.formatter = formatter; }

    public void I(int color) { axisLineColor = color; }

    public void J(float max) { this.max = max; }

    public void K(float min) { this.min = min; }

    public void L(boolean center) { centerLabels = center; }

    public void M(boolean draw) { drawAxisLine = draw; }

    public void N(boolean draw) { drawGridLines = draw; }

    public void O(boolean draw) { drawLabels = draw; }

    public void P(float granularity) { this.granularity = granularity; }

    public void Q(boolean enabled) { granularityEnabled = enabled; }

    public void R(int color) { gridColor = color; }

    public void S(float width) { gridLineWidth = width; }

    public void T(int count) { labelCount = count; }
}
