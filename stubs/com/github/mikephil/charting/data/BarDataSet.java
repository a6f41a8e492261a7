// Stand-in for the MPAndroidChart fork used by the vote chart: one series of bars and its look (data.BarDataSet).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Fill;

import java.util.List;

public class BarDataSet extends DataSet {
    public int color = Color.GRAY, valueTextColor = Color.BLACK, borderColor = Color.BLACK;
    public boolean drawValues = true;
    public float valueTextSize = 10f, borderWidth;
    public List<Fill> fills;

    public BarDataSet(List<BarEntry> values, String label) { super(values, label); }

    public void U0(int color) { this.color = color; }

    public void V0(boolean draw) { drawValues = draw; }

    public void W0(int color) { valueTextColor = color; }

    public void X0(float size) { valueTextSize = size; }

    public void j1(int color) { borderColor = color; }

    public void k1(float width) { borderWidth = width; }

    public void l1(List<Fill> fills) { this.fills = fills; }
}
