// Stand-in for the MPAndroidChart fork used by the vote chart: its axis value formatter type (formatter.IAxisValueFormatter).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    /** Label text for an axis value. */
    String getFormattedValue(float value, AxisBase axis);
}
