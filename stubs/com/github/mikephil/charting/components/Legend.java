// Stand-in for the MPAndroidChart fork used by the vote chart: the chart legend (components.Legend); kept, not drawn.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    /**
     * Each enum here has one constant, while MPAndroidChart's also offer CENTER, BOTTOM, LEFT and
     * HORIZONTAL.
     */
    public enum LegendVerticalAlignment { TOP }
    public enum LegendHorizontalAlignment { RIGHT }
    public enum LegendOrientation { VERTICAL }

    public LegendVerticalAlignment verticalAlignment;
    public LegendHorizontalAlignment horizontalAlignment;
    public LegendOrientation orientation;
    public boolean drawInside;
    public float xOffset, yOffset, entrySpace;

    public void setVerticalAlignment(LegendVerticalAlignment a) { verticalAlignment = a; }

    public void setHorizontalAlignment(LegendHorizontalAlignment a) { horizontalAlignment = a; }

    public void setOrientation(LegendOrientation o) { orientation = o; }

    public void setDrawInside(boolean inside) { drawInside = inside; }

    public void setYOffset(float offset) { yOffset = offset; }

    public void setXOffset(float offset) { xOffset = offset; }

    public void setXEntrySpace(float space) { entrySpace = space; }
}
