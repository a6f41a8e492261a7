// Stand-in for the image editor's me.minetsh.imaging.IMGEditActivity: records the running editor; c.a() returns it or null.
package me.minetsh.imaging;

import android.app.Activity;
import android.os.Bundle;

public class IMGEditActivity extends Activity {
    private static IMGEditActivity running;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        running = this;
    }

    @Override
    protected void onDestroy() {
        if (running == this) running = null;
        super.onDestroy();
    }

    public static class c {
        public static Activity a() {
            return running;
        }
    }
}
