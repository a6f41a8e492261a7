// Stand-in for zxing-library's com.uuzuche.lib_zxing.activity.CaptureActivity. The scanner is a device: no camera here,
// so the activity ends with RESULT_CANCELED (back) unless a result (extras result_type 1/2, result_string) is set on it.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
