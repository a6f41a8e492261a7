// Stand-in for the MPAndroidChart fork used by the vote chart: its easing curves for animations (animation.Easing).
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class Easing {
    public static final TimeInterpolator Linear = new LinearInterpolator();
    public static final TimeInterpolator EaseOutQuad = new DecelerateInterpolator();
}
