// Stand-in for zxing-library's com.uuzuche.lib_zxing.activity.ZXingLibrary: there is no scan window to size.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {
    public static void initDisplayOpinion(Context context) {
    }
}
