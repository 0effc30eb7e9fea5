/*
 * Checks LogUtil's session log. getfileName picks the file, getStartTime writes the header, each
 * writeLog appends a line, and shutdown closes the session. After shutdown, a new session writes
 * to a new file. The log helper reads a finished file back from base/log under external storage.
 */
package com.renvovia.plugins.fileReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    private static List<String> log(String name) throws Exception {
        return Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "base/log/" + name).toPath());
    }

    @Test
    public void writesHeaderAndLinesUntilShutdown() throws Exception {
        // Only the base name is kept and its extension becomes .log, so this path yields
        // lesson.log.
        LogUtil.getfileName("/sdcard/content/lesson.mp4");
        LogUtil.getStartTime(12);
        LogUtil.writeLog("play ", "00:01");
        LogUtil.writeLog("pause ", "00:05");
        LogUtil.shutdown();

        List<String> lines = log("lesson.log");
        assertEquals("<root>", lines.get(0));
        // The start line holds the value passed to getStartTime plus a clock time, which is why a
        // pattern is used rather than a fixed string.
        assertTrue(lines.get(1), lines.get(1).matches("<start>12,\\d\\d:\\d\\d:\\d\\d</start>"));
        // Each line is the two writeLog arguments joined with nothing between them.
        assertEquals(List.of("play 00:01", "pause 00:05"), lines.subList(2, lines.size()));

        // After shutdown the next session writes its own file.
        LogUtil.getfileName("manual.pdf");
        LogUtil.getStartTime(3);
        LogUtil.writeLog("page ", "2");
        LogUtil.shutdown();
        // Index 2 is the first logged line, after the two header lines.
        assertEquals("page 2", log("manual.log").get(2));

        // Storage that cannot be written to takes no file; writeLog still returns.
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("log").resolve("missing"));
        LogUtil.writeLog("page ", "3");
    }
}
