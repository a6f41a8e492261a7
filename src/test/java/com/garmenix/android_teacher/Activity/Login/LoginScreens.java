package com.garmenix.android_teacher.Activity.Login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.TestServers;
import com.garmenix.android_teacher.t_model.KMUserModel;
import com.garmenix.android_teacher.tools.NetManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the login screen tests share: starting a screen with its extras, typing, tapping, waiting. */
final class LoginScreens {

    private LoginScreens() {
    }

    /** Starts a screen as the host would; extras come as name/value pairs. */
    static <T extends Activity> T start(Class<T> type, Object... extras) {
        TestServers.api();
        Intent intent = new Intent();
        // Extras come as name, value pairs: an odd count throws, and every non-Boolean value must
        // be a String.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Boolean) {
                intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void addAccount(String mobile, String email, String password) {
        // The account holds the md5 of the password, not the password itself.
        TestServers.api().addAccount(mobile, email, NetManager.md5(password));
    }

    static void type(Activity a, int input, String text) {
        ((KMCustomEditText) a.findViewById(input)).setText(text);
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The error line under an input ("" when hidden). */
    static String error(Activity a, int input) {
        TextView tips = a.findViewById(input).findViewById(R.id.error_tips);
        // A hidden error reads as "", so a check for no error compares with "".
        return tips.getVisibility() == View.VISIBLE ? tips.getText().toString() : "";
    }

    /** Taps the input's "send code" and returns the code the stand-in server sent to account. */
    static String sendCode(Activity a, int codeInput, String account) {
        View button = a.findViewById(codeInput).findViewById(R.id.send_code_button);
        button.performClick();
        // The button turning unclickable marks the send as done before the code is read.
        TestServers.await(() -> !button.isClickable());
        return TestServers.api().lastCode(account);
    }

    static void awaitToast(String text) {
        TestServers.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen logged in: the user is saved with a token and the screen closed with RESULT_OK. */
    static void assertLoggedIn(Activity a, String account) {
        // Waits for the screen to finish before checking its result and the saved user.
        TestServers.await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        KMUserModel user = KMUserModel.getInstance();
        assertEquals(true, user.isLogin() && user.getToken().length() > 0);
        // An account with "@" is checked as the email, any other as the mobile.
        assertEquals(account, account.contains("@") ? user.getEmail() : user.getMobile());
    }

    /** A popup view (XPopup stand-ins go into the window) by a view id of its layout, or null. */
    static View popup(Activity a, int id) {
        // Searched in the screen's whole window, where the popups are added.
        return a.getWindow().getDecorView().findViewById(id);
    }
}
