// Stand-in for the MPAndroidChart fork used by the vote chart: its default no-argument formatter (obfuscated e.c.a.a.c.f_2).
package e.c.a.a.c;

import com.github.mikephil.charting.components.AxisBase;

public class f_2 implements c {
    @Override
    public String a(float value, AxisBase axis) {
        return String.valueOf(value);
    }
}
