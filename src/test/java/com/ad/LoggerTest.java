/*
 * Checks Logger through Robolectric's ShadowLog. Whatever level is called, the message is logged
 * at error priority under the tag "Logger", and nothing is logged while Logger.openLog is false.
 * printStackTrace writes two entries, the message and then the trace, and writes none when the
 * message is null.
 */
package com.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    @After
    public void tearDown() {
        // openLog is static, so a test that closes it would silence Logger in every later test.
        Logger.openLog = true;
    }

    private static List<String> errors() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Logger")) {
            // Checking the priority inside the collector makes every assertion below also prove
            // that no entry under this tag used another level.
            assertEquals(Log.ERROR, item.type);
            messages.add(item.msg);
        }
        return messages;
    }

    private static void everyLevel() {
        Logger.i("info");
        Logger.e("error");
        Logger.w("warning");
        Logger.d("debug");
        Logger.v("verbose");
    }

    @Test
    public void everyLevelWritesAnErrorUnderLoggerOnlyWhileTheLogIsOpen() {
        everyLevel();
        assertEquals(Arrays.asList("info", "error", "warning", "debug", "verbose"), errors());
        Logger.openLog = false;
        everyLevel();
        // Still five, all from the first round, so the closed log added none.
        assertEquals(5, errors().size());
    }

    @Test
    public void printStackTraceLogsTheMessageAndTraceAndSkipsAnExceptionWithoutMessage() {
        // Built without a message, so getMessage() is null.
        Logger.printStackTrace(new IllegalStateException());
        assertTrue(errors().isEmpty());
        Logger.printStackTrace(new IllegalStateException("boom"));
        List<String> logged = errors();
        assertEquals(2, logged.size());
        assertEquals("boom", logged.get(0));
        assertTrue(logged.get(1).startsWith("java.lang.IllegalStateException: boom"));
    }
}
