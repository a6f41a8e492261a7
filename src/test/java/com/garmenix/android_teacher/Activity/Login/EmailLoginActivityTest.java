/*
 * Checks email login against the test server. A correct password logs in, and a second login of
 * the same account gets a confirmation popup before it succeeds. An empty password shows an inline
 * error, and the fifth wrong password brings up a popup instead of a toast while the screen stays
 * open.
 */
package com.garmenix.android_teacher.Activity.Login;

import static com.garmenix.android_teacher.Activity.Login.LoginScreens.addAccount;
import static com.garmenix.android_teacher.Activity.Login.LoginScreens.assertLoggedIn;
import static com.garmenix.android_teacher.Activity.Login.LoginScreens.awaitToast;
import static com.garmenix.android_teacher.Activity.Login.LoginScreens.error;
import static com.garmenix.android_teacher.Activity.Login.LoginScreens.popup;
import static com.garmenix.android_teacher.Activity.Login.LoginScreens.start;
import static com.garmenix.android_teacher.Activity.Login.LoginScreens.tap;
import static com.garmenix.android_teacher.Activity.Login.LoginScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.TestServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmailLoginActivityTest {

    private static final String PWD = "abc12345";

    /**
     * Each call starts a fresh screen, so a second call is a separate login of the same account.
     */
    private static EmailLoginActivity login(String email, String password) {
        EmailLoginActivity a = start(EmailLoginActivity.class);
        type(a, R.id.email_input, email);
        type(a, R.id.password_input, password);
        tap(a, R.id.email_login_part);
        return a;
    }

    @Test
    public void rightPasswordLogsInAndASecondDeviceIsToldFirst() {
        addAccount(null, "first@example.com", PWD);
        assertLoggedIn(login("first@example.com", PWD), "first@example.com");

        EmailLoginActivity a = login("first@example.com", PWD);
        // The second login is held at a popup, and the screen stays open until confirm_button is
        // tapped.
        TestServers.await(() -> popup(a, R.id.confirm_button) != null);
        assertFalse(a.isFinishing());
        popup(a, R.id.confirm_button).performClick();
        assertLoggedIn(a, "first@example.com");
    }

    @Test
    public void emptyPasswordIsRefusedAndFiveWrongOnesLock() {
        addAccount(null, "second@example.com", PWD);
        EmailLoginActivity a = login("second@example.com", "");
        // The expected error text is read from a string resource by its numeric id, so the test
        // follows the app's resources.
        assertEquals(a.getString(2131820636), error(a, R.id.password_input));

        // i runs from 1 to 4, giving four wrong passwords, each answered by the "密码错误" toast.
        // ShadowToast.reset clears that toast so the next wait sees a new one.
        for (int i = 1; i < 5; i++) {
            type(a, R.id.password_input, "wrong123" + i);
            tap(a, R.id.email_login_part);
            awaitToast("密码错误");
            ShadowToast.reset();
        }
        // The fifth wrong password brings up the register_success_confirm popup instead of the
        // toast, and the screen stays open.
        type(a, R.id.password_input, "wrong1235");
        tap(a, R.id.email_login_part);
        TestServers.await(() -> popup(a, R.id.register_success_confirm) != null);
        assertFalse(a.isFinishing());
    }
}
