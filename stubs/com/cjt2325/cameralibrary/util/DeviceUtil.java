// Stand-in for cameralibrary's device helper com.cjt2325.cameralibrary.util.DeviceUtil: the device name (its model).
package com.cjt2325.cameralibrary.util;

import android.content.Context;
import android.os.Build;

public class DeviceUtil {
    public static String getDeviceModel() {
        return Build.MODEL.replace("@@", "");
    }

    public static String getDeviceName(Context context) {
        return getDeviceModel();
    }
}
