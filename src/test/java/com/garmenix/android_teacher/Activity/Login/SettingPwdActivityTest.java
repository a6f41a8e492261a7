/*
 * Requests an SMS code directly through NetManager, then polls the test API server until it has
 * recorded a code for the number. That phone and code go to SettingPwdActivity as its "mobile" and
 * "verify_code" extras. Typing the same password in both fields and confirming must end logged in
 * as that number.
 */
package com.garmenix.android_teacher.Activity.Login;

import static com.garmenix.android_teacher.Activity.Login.LoginScreens.assertLoggedIn;
import static com.garmenix.android_teacher.Activity.Login.LoginScreens.start;
import static com.garmenix.android_teacher.Activity.Login.LoginScreens.tap;
import static com.garmenix.android_teacher.Activity.Login.LoginScreens.type;

import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.TestServers;
import com.garmenix.android_teacher.t_model.net.KMResponseCallback;
import com.garmenix.android_teacher.t_model.net.KMResponseModel;
import com.garmenix.android_teacher.tools.NetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingPwdActivityTest {

    @Test
    public void matchingPasswordsRegisterAndLogIn() {
        TestServers.api();
        // The callback is empty because the test waits on the server's record of the code, not on
        // the reply.
        NetManager.getInstance().sendMobileCode("13900000030", "+86", "3", new KMResponseCallback() {
            @Override
            public void onResponse(KMResponseModel model, int tag) {
            }
        });
        TestServers.await(() -> TestServers.api().lastCode("13900000030") != null);

        SettingPwdActivity a = start(SettingPwdActivity.class, "mobile", "13900000030",
                "verify_code", TestServers.api().lastCode("13900000030"));
        type(a, R.id.password_input, "abc12345");
        type(a, R.id.confirm_input, "abc12345");
        tap(a, R.id.confirm_button);
        assertLoggedIn(a, "13900000030");
    }
}
