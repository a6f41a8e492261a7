// Stand-in for the MPAndroidChart fork used by the vote chart: a bar fill from startColor to endColor (utils.Fill).
package com.github.mikephil.charting.utils;

public class Fill {
    public final int startColor, endColor;

    public Fill(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }
}
