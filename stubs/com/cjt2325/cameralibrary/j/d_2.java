// Stand-in for cameralibrary's device helper com.cjt2325.cameralibrary.j.d_2: the device model name.
package com.cjt2325.cameralibrary.j;

import android.os.Build;

public class d_2 {
    public static String a() {
        return Build.MODEL.replace("@@", "");
    }
}
