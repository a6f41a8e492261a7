package com.garmenix.android_teacher.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; the int is a Gravity (0 keeps the default position).
 */
public class KMToastUtils {

    public static void showToast(Context context, String text, int gravity) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        if (gravity != 0) {
            // Offsets are 0, so Gravity.CENTER puts it exactly in the middle.
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }
}
