// Stand-in for the MPAndroidChart fork used by the vote chart: the chart's data sets and bar width (data.BarData).
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class BarData {
    private final List<BarDataSet> sets;
    public float barWidth = 0.8f;

    public BarData(BarDataSet... sets) { this.sets = Arrays.asList(sets); }

    public List<BarDataSet> getDataSets() { return sets; }

    public void setBarWidth(float width) { barWidth = width; }

    /** Width of one group of bars (one bar of each set). */
    public float getGroupWidth(float groupSpace, float barSpace) {
        return sets.size() * (barWidth + barSpace) + groupSpace;
    }

    public void notifyDataChanged() {} // nothing is cached
}
