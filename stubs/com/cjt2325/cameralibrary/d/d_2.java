// Stand-in for cameralibrary's device helper com.cjt2325.cameralibrary.d.d_2: the device name (its model).
package com.cjt2325.cameralibrary.d;

import android.content.Context;

public class d_2 {
    public static String e(Context context) {
        return com.cjt2325.cameralibrary.j.d_2.a();
    }
}
