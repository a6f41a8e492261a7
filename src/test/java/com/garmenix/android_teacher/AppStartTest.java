/*
 * Checks that Robolectric creates the application class named in the manifest, that both static
 * accessors return that instance, and that resource ids pinned in public.xml resolve to the
 * expected entry and type.
 */
package com.garmenix.android_teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import com.garmenix.android_teacher.Activity.KMApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsFromTheManifestWithPinnedResources() {
        KMApplication app = (KMApplication) RuntimeEnvironment.getApplication();
        // Both accessors must return the very same object, not merely an equal one.
        assertSame(app, KMApplication.getAppContext());
        assertSame(app, KMApplication.getInstance());
        // ids the code names by number resolve through the pins of res/values/public.xml
        assertEquals("area_HK", app.getResources().getResourceEntryName(0x7f09005e));
        assertEquals("layout", app.getResources().getResourceTypeName(0x7f0c0072));
    }
}
