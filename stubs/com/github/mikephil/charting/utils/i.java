// Stand-in for the MPAndroidChart fork used by the vote chart: the fork's static values (com.github.mikephil.charting.utils.i).
package com.github.mikephil.charting.utils;

public class i {
    // d: correct option, e: vote status, f: vote round, g/h: description/title text colours
    public static int d, e, f, g, h;
}
