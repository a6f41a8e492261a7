// Stand-in for the MPAndroidChart fork used by the vote chart: the fork's static values (utils.Utils).
package com.github.mikephil.charting.utils;

public class Utils {
    public static int correctOption, voteStatus, voteTime, descriptionTextColor, titleTextColor;
}
