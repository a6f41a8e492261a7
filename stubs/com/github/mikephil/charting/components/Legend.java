// Stand-in for the MPAndroidChart fork used by the vote chart: the chart legend (components.Legend); kept, not drawn.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendVerticalAlignment { TOP }
    public enum LegendHorizontalAlignment { RIGHT }
    public enum LegendOrientation { VERTICAL }

    public LegendVerticalAlignment verticalAlignment;
    public LegendHorizontalAlignment horizontalAlignment;
    public LegendOrientation orientation;
    public boolean drawInside;
    public float xOffset, yOffset, entrySpace;

    public void M(LegendVerticalAlignment a) { verticalAlignment = a; }

    public void K(LegendHorizontalAlignment a) { horizontalAlignment = a; }

    public void L(LegendOrientation o) { orientation = o; }

    public void I(boolean inside) { drawInside = inside; }

    public void k(float offset) { yOffset = offset; }

    public void j(float offset) { xOffset = offset; }

    public void N(float space) { entrySpace = space; }
}
