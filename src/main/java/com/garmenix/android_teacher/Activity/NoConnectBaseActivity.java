package com.garmenix.android_teacher.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the login screens: full screen like BaseActivity, without the socket link. Each screen
 * starts the next with request code 100; onLoginSuccess closes the whole chain.
 */
public class NoConnectBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which subclasses call after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // From Android P, lets the layout extend into the cutout on the short edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // Sticky immersive: bars brought back by a swipe hide again by themselves.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public void showLoading(String msg) {
        ((KMApplication) getApplication()).showProgressDialog(msg, this, false);
    }

    /**
     * Clears the app-wide dialog, whichever screen owns it.
     */
    public void hideLoading() {
        ((KMApplication) getApplication()).cancelProgressDialog();
    }

    public void dismissLoading() {
        hideLoading();
    }

    /** Called after the user is saved: this screen closes and each screen below it in turn. */
    public void onLoginSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the code each login screen starts the next with; RESULT_OK passes down so every
        // screen in the chain closes.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            onLoginSuccess();
        }
    }
}
