// Stand-in for PictureSelector's toast helper com.luck.picture.lib.p1.n.
package com.luck.picture.lib.p1;

import android.content.Context;
import android.widget.Toast;

public class n {
    public static void a(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
