// Stand-in for the MPAndroidChart fork used by the vote chart: its easing curves for animations (obfuscated e.c.a.a.a.b); the curves are plain choices.
package e.c.a.a.a;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class b {
    public static final TimeInterpolator a = new LinearInterpolator();
    public static final TimeInterpolator b_3 = new DecelerateInterpolator();
}
