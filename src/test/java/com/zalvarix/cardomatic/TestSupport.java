package com.zalvarix.cardomatic;

import static org.junit.Assert.fail;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.StandInServer;

/**
 * What the tests share: the stand-in server, started once per JVM on a free port with the app's
 * settings pointed at it, and waiting for the app's background work.
 */
public class TestSupport {
    private static StandInServer server;

    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = new StandInServer(new File("stubs/server/data.json"), 0);
            server.start();
            server.pointAppHere();
        }
        return server;
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(10);
        }
        ShadowLooper.shadowMainLooper().idle();
    }
}
