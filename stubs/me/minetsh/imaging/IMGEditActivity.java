// Stand-in for the image editor's me.minetsh.imaging.IMGEditActivity: records the running editor; getRunning() returns it or null (a fork-only accessor).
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

    public static Activity getRunning() {
        return running;
    }
}
