/*
 * Checks the quick login screen. The switch to phone login is blocked with a toast until the
 * agreement icon is tapped; after that it starts PhoneCheckActivity for result with request code
 * 100. Each agreement link opens KMWebActivity on a local HTML file. KMWebActivity is also started
 * directly, to check that it shows its title extra, loads the named asset and finishes from its
 * back button.
 */
package com.garmenix.android_teacher.Activity.Login;

import static com.garmenix.android_teacher.Activity.Login.LoginScreens.start;
import static com.garmenix.android_teacher.Activity.Login.LoginScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.garmenix.android_teacher.Activity.KMWebActivity;
import com.garmenix.android_teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneQuickLoginActivityTest {

    @Test
    public void agreementMustBeTickedBeforeThePhoneCheck() {
        PhoneQuickLoginActivity a = start(PhoneQuickLoginActivity.class);
        ShadowActivity shadow = shadowOf(a);

        // With the agreement unticked, the tap only shows the toast and launches nothing.
        tap(a, R.id.switchButton);
        assertEquals("请阅读并勾选麻吉星使用协议、隐私政策和运营商协议", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());

        // Tapping the unchecked icon ticks the agreement.
        tap(a, R.id.uncheckedIcon);
        tap(a, R.id.switchButton);
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        assertEquals(PhoneCheckActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(100, next.requestCode);
    }

    @Test
    public void agreementLinksOpenTheDocumentPage() {
        PhoneQuickLoginActivity a = start(PhoneQuickLoginActivity.class);
        int[] links = {R.id.accountText, R.id.privacyText, R.id.buyInfoText};
        // The privacy link and the purchase-info link both open the same privacy document.
        String[] models = {"Protocol(zh).html", "Privacy(zh).html", "Privacy(zh).html"};
        for (int i = 0; i < links.length; i++) {
            tap(a, links[i]);
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(KMWebActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(models[i], intent.getStringExtra("model"));
            assertEquals("local", intent.getStringExtra("type"));
        }

        KMWebActivity page = start(KMWebActivity.class, "model", "Protocol(zh).html", "type", "local", "title", "使用协议");
        assertEquals("使用协议", ((TextView) page.findViewById(R.id.mm_title)).getText().toString());
        WebView web = page.findViewById(R.id.protocol_web_view);
        assertEquals("file:///android_asset/Protocol(zh).html", shadowOf(web).getLastLoadedUrl());
        tap(page, R.id.title_left_img);
        assertTrue(page.isFinishing());
    }
}
