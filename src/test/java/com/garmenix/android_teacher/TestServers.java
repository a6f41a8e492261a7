package com.garmenix.android_teacher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import teacherapi.TeacherApiServer;

/**
 * The in-process HTTP stand-in for tests: started once (port 0) and named in "teacher.api.url", which NetManager
 * reads once when its class loads, so call api() before anything touches NetManager.
 */
public final class TestServers {

    private static TeacherApiServer server;

    private TestServers() {
    }

    public static synchronized TeacherApiServer api() {
        // Synchronized so concurrent callers still share a single server.
        if (server == null) {
            try {
                server = TeacherApiServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Set only after start, because the real port is known only then. NetManager must not
            // have loaded before this line.
            System.setProperty("teacher.api.url", "http://127.0.0.1:" + server.getPort() + "/api");
        }
        return server;
    }

    /** Runs the main looper until the condition holds (HTTP callbacks arrive on it), failing after 10 s. */
    public static void await(BooleanSupplier condition) {
        // A 10 s deadline on the wall clock, not the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Callbacks are posted to the main looper and would never run unless it is drained.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set. The loop still ends by the condition or the
                // deadline.
                Thread.currentThread().interrupt();
            }
        }
    }
}
