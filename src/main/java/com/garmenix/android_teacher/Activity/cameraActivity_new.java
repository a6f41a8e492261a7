/*
 * Hosts the main screen's tab bar and turns tab taps into activity launches, passing the
 * connection extras it was started with on to the classroom. It also copies the isDefine flag into
 * the socketManage singleton, so the socket code sees the same mode as this screen.
 */
package com.garmenix.android_teacher.Activity;

import android.content.Intent;
import android.os.Bundle;

import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.Activity.Login.KMTabBarView;
import com.garmenix.android_teacher.tools.socketManage;

/**
 * The camera tab (no camera in this build): tab 0 opens the classroom, tab 2 the user centre.
 * isDefine (the custom address) is the offline mode: no reconnect, no link.
 */
public class cameraActivity_new extends BaseActivity {

    public boolean isCustomMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_new);

        final Intent intent = getIntent();
        isCustomMode = intent.getBooleanExtra("isDefine", false);
        // This runs in onCreate, before any tab can be tapped, so the shared flag is already set
        // when VoteActivity starts.
        socketManage.getInstance().isDefine = isCustomMode;

        KMTabBarView tabBarView = findViewById(R.id.tab_bar_view);
        tabBarView.setListener(new KMTabBarView.TabSelectListener() {
            @Override
            public void onTabSelected(int position) {
                // Only positions 0 and 2 start a screen. Any other position is ignored.
                if (position == 0) {
                    Intent voteIntent = new Intent(cameraActivity_new.this, VoteActivity.class);
                    // ip and port are forwarded unchanged as strings. Either one is null if this
                    // activity was started without it.
                    voteIntent.putExtra("ip", intent.getStringExtra("ip"));
                    voteIntent.putExtra("port", intent.getStringExtra("port"));
                    voteIntent.putExtra("isDefine", isCustomMode);
                    startActivityForResult(voteIntent, 1);
                } else if (position == 2) {
                    Intent userIntent = new Intent(cameraActivity_new.this, UserActivity.class);
                    userIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(userIntent, 1);
                }
            }
        });
    }
}
