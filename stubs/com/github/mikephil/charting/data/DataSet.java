// Stand-in for the MPAndroidChart fork used by the vote chart: a list of entries (data.DataSet).
package com.github.mikephil.charting.data;

import java.util.List;

public class DataSet {
    protected final List<BarEntry> values;
    public final String label;

    public DataSet(List<BarEntry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public List<BarEntry> getValues() { return values; }

    public void addEntry(BarEntry e) { values.add(e); }
}
