package net.peltenor.tamil;

import java.lang.reflect.Field;

import app.data.DatabaseHelper;

import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertNull;

/**
 * Robolectric gives each test a fresh data folder but keeps static fields, so the helper's
 * once-per-process copy flag is cleared to copy the bundled databases again.
 */
public abstract class AppTestCase {

    @Before
    public void copyDatabasesAgain() throws Exception {
        Field copied = DatabaseHelper.class.getDeclaredField("copied");
        copied.setAccessible(true);
        copied.setBoolean(null, false);
    }

    /** The page's script calls a web view's bridge on a thread of its own. */
    protected static void onBridgeThread(Runnable call) throws Exception {
        Throwable[] thrown = new Throwable[1];
        Thread bridgeThread = new Thread(call);
        bridgeThread.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        bridgeThread.start();
        bridgeThread.join();
        assertNull(thrown[0]);
        ShadowLooper.idleMainLooper();
    }
}
