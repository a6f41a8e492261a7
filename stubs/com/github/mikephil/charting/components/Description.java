// Stand-in for the MPAndroidChart fork used by the vote chart: the chart description (components.Description).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    public String text = "";

    public void setText(String text) { this.text = text; }
}
