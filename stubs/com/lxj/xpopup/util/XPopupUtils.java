// Stand-in for XPopup's com.lxj.xpopup.util.XPopupUtils: window size in pixels.
package com.lxj.xpopup.util;

import android.content.Context;

public class XPopupUtils {
    /** Window height. */
    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Window width. */
    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
