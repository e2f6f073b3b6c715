package net.peltenor.tamil;

import java.lang.reflect.Field;

import app.data.DatabaseHelper;

import org.junit.Before;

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
}
