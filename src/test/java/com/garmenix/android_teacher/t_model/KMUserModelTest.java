/*
 * Saves a KMUserModel with token, account and password to SharedPreferences and checks that the
 * stored string does not contain the password text. It then drops the in-memory instance and
 * confirms that getInstance rebuilds a logged-in user with every field, the password back in plain
 * form.
 */
package com.garmenix.android_teacher.t_model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garmenix.android_teacher.Activity.KMApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KMUserModelTest {

    @Test
    public void savedUserIsRestoredWithThePlainPassword() {
        KMUserModel user = KMUserModel.getInstance();
        user.setToken("tok-1");
        user.setAccountString("13800000000");
        user.setPassString("secret");
        user.saveUser();
        String stored = KMApplication.getAppContext().getSharedPreferences("SP_Data_List", Context.MODE_PRIVATE)
                .getString("KMUser", "");
        // Only the absence of the plain password is checked, not how the stored string holds it.
        assertFalse(stored.contains("secret"));

        KMUserModel.synchronizedUser(null); // as after a restart: the next getInstance reads the saved copy
        KMUserModel restored = KMUserModel.getInstance();
        // A different object shows the values came from the saved copy.
        assertNotSame(user, restored);
        assertTrue(restored.isLogin());
        assertEquals("tok-1", restored.getToken());
        assertEquals("13800000000", restored.getAccountString());
        assertEquals("secret", restored.getPassString());
    }
}
