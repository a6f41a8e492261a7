// Stand-in for the MPAndroidChart fork used by the vote chart: its default no-argument formatter (formatter.DefaultAxisValueFormatter).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public class DefaultAxisValueFormatter implements IAxisValueFormatter {
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return String.valueOf(value);
    }
}
