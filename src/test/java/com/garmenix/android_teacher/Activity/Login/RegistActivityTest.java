/*
 * Covers RegistActivity in the two modes chosen by its isBind extra. One is plain registration
 * with an SMS code. The other binds a third-party unionid either to an existing account or to a
 * newly registered phone. LoginScreens.sendCode requests a code and returns the one the test
 * server issued, so a test can type either the right code or a surely wrong one. Each success path
 * ends with assertLoggedIn on the expected number.
 */
package com.garmenix.android_teacher.Activity.Login;

import static com.garmenix.android_teacher.Activity.Login.LoginScreens.addAccount;
import static com.garmenix.android_teacher.Activity.Login.LoginScreens.assertLoggedIn;
import static com.garmenix.android_teacher.Activity.Login.LoginScreens.awaitToast;
import static com.garmenix.android_teacher.Activity.Login.LoginScreens.sendCode;
import static com.garmenix.android_teacher.Activity.Login.LoginScreens.start;
import static com.garmenix.android_teacher.Activity.Login.LoginScreens.tap;
import static com.garmenix.android_teacher.Activity.Login.LoginScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.garmenix.android_teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registration by SMS code and the third-party bind. */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

    /**
     * Password for both the seeded account and the new registrations.
     */
    private static final String PWD = "abc12345";

    @Test
    public void codeAndPasswordCreateTheAccountAndAWrongCodeIsRefused() {
        // In registration mode the phone arrives as an extra and the third-party extras are empty.
        RegistActivity a = start(RegistActivity.class, "isBind", false, "phone", "13900000010", "unionid", "", "platfrom", "");
        String code = sendCode(a, R.id.codeInput, "13900000010");
        // Once a code is sent, the send button inside the code field shows a countdown ending in
        // the resend suffix.
        TextView countdown = a.findViewById(R.id.codeInput).findViewById(R.id.send_code_button);
        assertTrue(countdown.getText().toString().endsWith("s后重新发送"));

        type(a, R.id.registerPasswordInput, PWD);
        // The wrong code always differs from the real one: "1111" if the server issued "0000",
        // otherwise "0000".
        type(a, R.id.codeInput, code.equals("0000") ? "1111" : "0000");
        tap(a, R.id.nextButton);
        // The server refuses the wrong code with a toast and the screen stays open, so the right
        // code can be retried in the same activity.
        awaitToast("验证码错误");
        assertFalse(a.isFinishing());

        type(a, R.id.codeInput, code);
        tap(a, R.id.nextButton);
        assertLoggedIn(a, "13900000010");
    }

    @Test
    public void thirdPartyBindsAnAccountOrRegistersAPhone() {
        addAccount("13900000011", null, PWD);
        // In bind mode with an empty phone, the third-party layout is shown first and takes an
        // existing account and its password.
        RegistActivity a = start(RegistActivity.class, "isBind", true, "phone", "", "unionid", "u1", "platfrom", "wechat");
        assertEquals(View.VISIBLE, a.findViewById(R.id.thirdPartyLayout).getVisibility());
        type(a, R.id.accountInput, "13900000011");
        type(a, R.id.bindPasswordInput, PWD);
        tap(a, R.id.nextButton);
        assertLoggedIn(a, "13900000011");

        // A second unionid on the same platform value. Tapping switchModeText shows the register
        // layout, where the phone is typed instead of arriving as an extra.
        RegistActivity b = start(RegistActivity.class, "isBind", true, "phone", "", "unionid", "u2", "platfrom", "wechat");
        tap(b, R.id.switchModeText);
        assertEquals(View.VISIBLE, b.findViewById(R.id.registerLayout).getVisibility());
        type(b, R.id.phoneInput, "13900000012");
        String code = sendCode(b, R.id.codeInput, "13900000012");
        type(b, R.id.registerPasswordInput, PWD);
        type(b, R.id.codeInput, code);
        tap(b, R.id.nextButton);
        assertLoggedIn(b, "13900000012");
    }
}
