// Stand-in for the MPAndroidChart fork used by the vote chart: one series of bars and its look (data.BarDataSet).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Fill;

import java.util.List;

public class BarDataSet extends DataSet {
    public int color = Color.GRAY, valueTextColor = Color.BLACK, borderColor = Color.BLACK;
    public boolean drawValues = true;
    public float valueTextSize = 10f, borderWidth;
    /**
     * Fills, borders and value labels are kept only, and bars are painted in color alone, unlike
     * MPAndroidChart.
     */
    public List<Fill> fills;

    public BarDataSet(List<BarEntry> values, String label) { super(values, label); }

    public void setColor(int color) { this.color = color; }

    public void setDrawValues(boolean draw) { drawValues = draw; }

    public void setValueTextColor(int color) { valueTextColor = color; }

    public void setValueTextSize(float size) { valueTextSize = size; }

    public void setBarBorderColor(int color) { borderColor = color; }

    public void setBarBorderWidth(float width) { borderWidth = width; }

    public void setFills(List<Fill> fills) { this.fills = fills; }
}
