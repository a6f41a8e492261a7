package com.garmenix.android_teacher;

import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import com.garmenix.android_teacher.Activity.KMApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsFromTheManifest() {
        KMApplication app = (KMApplication) RuntimeEnvironment.getApplication();
        assertSame(app, KMApplication.getAppContext());
        assertSame(app, KMApplication.getInstance());
    }
}
