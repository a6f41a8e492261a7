// Stand-in for the MPAndroidChart fork used by the vote chart: its axis value formatter type (obfuscated e.c.a.a.c.c).
package e.c.a.a.c;

import com.github.mikephil.charting.components.AxisBase;

public interface c {
    /** Label text for an axis value. */
    String a(float value, AxisBase axis);
}
