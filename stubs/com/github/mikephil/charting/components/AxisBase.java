// Stand-in for the MPAndroidChart fork used by the vote chart: an axis's settings (components.AxisBase).
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class AxisBase extends ComponentBase {
    public IAxisValueFormatter formatter;
    public int axisLineColor = Color.GRAY, gridColor = Color.GRAY, labelCount = 6;
    /**
     * min and max stay at 0 and 1 unless set, whereas MPAndroidChart derives an unset range from
     * the data.
     */
    public float min, max = 1f, granularity = 1f, gridLineWidth = 1f;
    public boolean centerLabels, drawGridLines = true, drawLabels = true, drawAxisLine = true, granularityEnabled;

    public void setValueFormatter(IAxisValueFormatter formatter) { this.formatter = formatter; }

    public void setAxisLineColor(int color) { axisLineColor = color; }

    public void setAxisMaximum(float max) { this.max = max; }

    public void setAxisMinimum(float min) { this.min = min; }

    public void setCenterAxisLabels(boolean center) { centerLabels = center; }

    public void setDrawAxisLine(boolean draw) { drawAxisLine = draw; }

    public void setDrawGridLines(boolean draw) { drawGridLines = draw; }

    public void setDrawLabels(boolean draw) { drawLabels = draw; }

    public void setGranularity(float granularity) { this.granularity = granularity; }

    public void setGranularityEnabled(boolean enabled) { granularityEnabled = enabled; }

    public void setGridColor(int color) { gridColor = color; }

    public void setGridLineWidth(float width) { gridLineWidth = width; }

    public void setLabelCount(int count) { labelCount = count; }
}
