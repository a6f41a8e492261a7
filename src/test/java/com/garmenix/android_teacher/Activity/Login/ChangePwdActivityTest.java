/*
 * Drives the forgot-password flow under Robolectric for a phone account and for an email account.
 * Each test starts from the matching login screen, follows its link into ChangePwdActivity, and
 * then logs in with the new password on the original screen. The shared reset helper checks both
 * the mismatch error and the success popup, so each test covers the whole path from code to login.
 */
package com.garmenix.android_teacher.Activity.Login;

import static com.garmenix.android_teacher.Activity.Login.LoginScreens.addAccount;
import static com.garmenix.android_teacher.Activity.Login.LoginScreens.assertLoggedIn;
import static com.garmenix.android_teacher.Activity.Login.LoginScreens.error;
import static com.garmenix.android_teacher.Activity.Login.LoginScreens.popup;
import static com.garmenix.android_teacher.Activity.Login.LoginScreens.sendCode;
import static com.garmenix.android_teacher.Activity.Login.LoginScreens.start;
import static com.garmenix.android_teacher.Activity.Login.LoginScreens.tap;
import static com.garmenix.android_teacher.Activity.Login.LoginScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.TestServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Forgot password: code, verify, the new password twice, then it logs in. */
@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {

    /**
     * reset and the final login use the same value, so a test passes only if the server stored the
     * new password.
     */
    private static final String NEW_PWD = "new12345";

    /** From the "forget" link of a login screen through to the success popup. */
    private static void reset(Activity login, int link, String account) {
        tap(login, link);
        // Under Robolectric the tap only records the intent. Building ChangePwdActivity from it
        // gives the screen the extras the login screen sent.
        Intent intent = shadowOf(login).getNextStartedActivity();
        ChangePwdActivity a = Robolectric.buildActivity(ChangePwdActivity.class, intent).setup().get();
        // sendCode returns the code the test server recorded for this account, and typing it back
        // lets verification pass.
        type(a, R.id.verify_code_input, sendCode(a, R.id.verify_code_input, account));
        tap(a, R.id.btn_change_pwd_ok);
        // The password fields appear only after the server accepts the code, so typing waits until
        // pwd_layout is visible.
        TestServers.await(() -> a.findViewById(R.id.pwd_layout).getVisibility() == View.VISIBLE);

        type(a, R.id.et_new_password, NEW_PWD);
        // The confirmation differs by a trailing "0", so the inline error must show and no success
        // popup may appear.
        type(a, R.id.et_confirm_password, NEW_PWD + "0");
        tap(a, R.id.sure_btn);
        assertEquals("输入密码不一致", error(a, R.id.et_confirm_password));
        assertNull(popup(a, R.id.register_success_confirm));

        type(a, R.id.et_confirm_password, NEW_PWD);
        tap(a, R.id.sure_btn);
        TestServers.await(() -> popup(a, R.id.register_success_confirm) != null);
        popup(a, R.id.register_success_confirm).performClick();
        // Confirming the popup finishes the reset screen, which returns control to the login
        // screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void byPhone() {
        addAccount("13900000020", null, "old12345");
        PhoneLoginActivity login = start(PhoneLoginActivity.class, "phone", "13900000020");
        reset(login, R.id.forgetPwdButton, "13900000020");

        // The new password goes into phoneInput on this screen, which was started with the phone
        // number as an extra.
        type(login, R.id.phoneInput, NEW_PWD);
        tap(login, R.id.nextButton);
        assertLoggedIn(login, "13900000020");
    }

    @Test
    public void byEmail() {
        addAccount(null, "reset@example.com", "old12345");
        EmailLoginActivity login = start(EmailLoginActivity.class);
        type(login, R.id.email_input, "reset@example.com");
        reset(login, R.id.phone_mail_forget, "reset@example.com");

        type(login, R.id.password_input, NEW_PWD);
        tap(login, R.id.email_login_part);
        assertLoggedIn(login, "reset@example.com");
    }
}
