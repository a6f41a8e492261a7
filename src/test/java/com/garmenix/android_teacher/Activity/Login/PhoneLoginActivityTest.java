/*
 * Drives the phone login screens under Robolectric against the local test API. Each test seeds
 * accounts with LoginScreens.addAccount, opens a screen with start, fills fields with type and
 * presses buttons with tap. It then uses TestServers.await to poll until the asynchronous reply
 * shows up as a started activity, a toast, a popup or a logged-in user. PhoneCheckActivity is
 * checked for where it routes a number, and PhoneLoginActivity for right, repeated, wrong and
 * empty passwords. Two NetManager calls are also checked directly, and every test uses its own
 * phone number.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.TestServers;
import com.garmenix.android_teacher.t_model.KMUserModel;
import com.garmenix.android_teacher.t_model.net.KMResponseCallback;
import com.garmenix.android_teacher.t_model.net.KMResponseModel;
import com.garmenix.android_teacher.tools.NetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Phone check, the area picker and password login (also closing the login chain). */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginActivityTest {

    /**
     * Password given to each seeded account and typed on the success paths; on PhoneLoginActivity
     * the password field is the view with id phoneInput.
     */
    private static final String PWD = "abc12345";

    /**
     * Starts PhoneCheckActivity with the number as its "phone" extra, taps next and polls until a
     * launch for result appears, because the routing waits on a server reply.
     * getNextStartedActivityForResult removes that launch from the queue, so a second call sees
     * only its own.
     */
    private static ShadowActivity.IntentForResult check(String phone) {
        PhoneCheckActivity a = start(PhoneCheckActivity.class, "phone", phone);
        tap(a, R.id.nextButton);
        TestServers.await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void phoneCheckSendsKnownPhonesToLoginAndNewOnesToRegistration() {
        // A known number must reach PhoneLoginActivity unchanged.
        addAccount("13900000001", null, PWD);
        ShadowActivity.IntentForResult known = check("13900000001");
        assertEquals(PhoneLoginActivity.class.getName(), known.intent.getComponent().getClassName());
        assertEquals("13900000001", known.intent.getStringExtra("phone"));

        // The spaced input "139 0000 0002" must arrive at RegistActivity as "13900000002". The
        // isBind read defaults to true, so the false result proves the extra was set to false.
        ShadowActivity.IntentForResult fresh = check("139 0000 0002");
        assertEquals(RegistActivity.class.getName(), fresh.intent.getComponent().getClassName());
        assertEquals("13900000002", fresh.intent.getStringExtra("phone"));
        assertFalse(fresh.intent.getBooleanExtra("isBind", true));
    }

    @Test
    public void areaPickerSwitchesToHongKongNumbers() {
        PhoneCheckActivity a = start(PhoneCheckActivity.class);
        tap(a, R.id.area_layout);
        // The area menu is a PopupWindow, taken from the application shadow as the latest one
        // shown.
        PopupWindow menu = shadowOf(a.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.area_HK).performClick();
        assertEquals("+852", ((TextView) a.findViewById(R.id.area_code)).getText().toString());
        // Picking an area must also dismiss the menu.
        assertFalse(menu.isShowing());

        // An 11-digit mainland number under +852 is refused in place: the field shows an error and
        // nothing starts.
        type(a, R.id.phoneInput, "13900000003");
        tap(a, R.id.nextButton);
        assertEquals(a.getString(2131820659), error(a, R.id.phoneInput));
        assertNull(shadowOf(a).getNextStartedActivity());

        // An 8-digit number passes under +852 and is handed on unchanged.
        type(a, R.id.phoneInput, "91234567");
        tap(a, R.id.nextButton);
        TestServers.await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        assertEquals("91234567", shadowOf(a).getNextStartedActivity().getStringExtra("phone"));
    }

    @Test
    public void rightPasswordLogsInAndClosesTheChain() {
        addAccount("13900000004", null, PWD);
        PhoneCheckActivity below = start(PhoneCheckActivity.class, "phone", "13900000004");
        tap(below, R.id.nextButton);
        TestServers.await(() -> shadowOf(below).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(below).getNextStartedActivity();

        // Builds the login screen from the exact intent the check screen launched, so it carries
        // the same extras as a real hand-off.
        PhoneLoginActivity a = Robolectric.buildActivity(PhoneLoginActivity.class, next).setup().get();
        // The password field on this screen reuses the phoneInput id.
        type(a, R.id.phoneInput, PWD);
        tap(a, R.id.nextButton);
        assertLoggedIn(a, "13900000004");

        // the screen below closes in turn
        shadowOf(below).receiveResult(next, shadowOf(a).getResultCode(), null);
        assertTrue(below.isFinishing());
    }

    @Test
    public void secondDeviceIsToldFirst() {
        addAccount("13900000005", null, PWD);
        // The first login succeeds outright and leaves a live session for this number.
        PhoneLoginActivity first = start(PhoneLoginActivity.class, "phone", "13900000005");
        type(first, R.id.phoneInput, PWD);
        tap(first, R.id.nextButton);
        assertLoggedIn(first, "13900000005");

        // A second login to the same account gets a confirmation popup instead, and the screen
        // stays open until confirm is pressed.
        PhoneLoginActivity a = start(PhoneLoginActivity.class, "phone", "13900000005");
        type(a, R.id.phoneInput, PWD);
        tap(a, R.id.nextButton);
        TestServers.await(() -> popup(a, R.id.message_text) != null);
        assertEquals("另一台已登录的设备将自动退出", ((TextView) popup(a, R.id.message_text)).getText().toString());
        assertFalse(a.isFinishing());
        popup(a, R.id.confirm_button).performClick();
        assertLoggedIn(a, "13900000005");
    }

    @Test
    public void fiveWrongPasswordsLockTheAccount() {
        addAccount("13900000006", null, PWD);
        PhoneLoginActivity a = start(PhoneLoginActivity.class, "phone", "13900000006");
        // Four wrong passwords (suffixes 1 to 4) each bring the wrong-password toast.
        // ShadowToast.reset clears the record so the next awaitToast cannot match the previous
        // toast.
        for (int i = 1; i < 5; i++) {
            type(a, R.id.phoneInput, "wrong123" + i);
            tap(a, R.id.nextButton);
            awaitToast("密码错误");
            ShadowToast.reset();
        }
        // The fifth wrong attempt brings a popup instead of a toast. Confirming it closes the
        // popup but leaves the screen open.
        type(a, R.id.phoneInput, "wrong1235");
        tap(a, R.id.nextButton);
        TestServers.await(() -> popup(a, R.id.register_success_confirm) != null);
        popup(a, R.id.register_success_confirm).performClick();
        assertNull(popup(a, R.id.register_success_confirm));
        assertFalse(a.isFinishing());
    }

    @Test
    public void emptyPasswordIsRefusedOnTheSpot() {
        // No account is seeded and nothing is awaited, so the refusal must come from the tap
        // itself.
        PhoneLoginActivity a = start(PhoneLoginActivity.class, "phone", "13900000007");
        tap(a, R.id.nextButton);
        assertEquals(a.getString(2131820636), error(a, R.id.phoneInput));
        // While the error shows, the field's hint text is gone.
        assertEquals(View.GONE, a.findViewById(R.id.phoneInput).findViewById(R.id.hint_text).getVisibility());
    }

    @Test
    public void expiredSessionAnswerReachesTheCaller() {
        TestServers.api();
        // The shared KMUserModel singleton is given a token the server refuses. The 401 reply to
        // logout must still reach this callback.
        KMUserModel.getInstance().setToken("expired");
        // A one-element array lets the anonymous callback hand its reply to the polling lambda.
        KMResponseModel[] got = new KMResponseModel[1];
        NetManager.getInstance().logout(new KMResponseCallback() {
            @Override
            public void onResponse(KMResponseModel model, int id) {
                got[0] = model;
            }
        });
        TestServers.await(() -> got[0] != null);
        assertEquals(401, got[0].getRet());
    }

    @Test
    public void fileHashKeepsItsLeadingZero() throws Exception {
        // The temp file is deleted when the JVM exits. The MD5 of the single byte "a" has a hex
        // form starting with 0, so the 32-character string only matches if that leading zero is
        // kept.
        File file = File.createTempFile("md5", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "a".getBytes());
        assertEquals("0cc175b9c0f1b6a831c399e269772661", NetManager.fileMD5(file));
    }
}
