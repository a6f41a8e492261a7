package com.garmenix.android_teacher.Activity;

import android.os.Bundle;

import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.views.fragment.KMUserSettingFragment;

/**
 * The user centre (tab 2 of the classroom): settings in R.id.fragment; its pages replace or add into
 * that container with the back stack.
 */
public class UserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // On restore the fragment manager brings the settings back itself; adding again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, new KMUserSettingFragment()).commit();
        }
    }
}
