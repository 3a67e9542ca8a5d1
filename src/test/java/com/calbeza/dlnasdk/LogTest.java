/*
 * Checks the logging library in three parts. Messages at INFO and above go through LoggerWrapper
 * into sparklinglog.log in the files directory, while DEBUG messages are dropped. sendLog posts
 * that file to the host named by the calbeza.log.server property, here SdkHost's HTTPS server on
 * 8443, and then empties the file. A LogAppender built from a context alone writes to the external
 * files directory.
 */
package com.calbeza.dlnasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calbeza.log.LogAppender;
import com.calbeza.log.LoggerWrapper;
import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.format.PatternFormatter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LogTest {

    @Test
    public void writesLogFileAndUploadsIt() throws Exception {
        SdkHost.start();
        Context context = RuntimeEnvironment.getApplication();
        LoggerWrapper.getLogger(LogTest.class).debug("below the level");
        LoggerWrapper.getLogger(LogTest.class).info("renderer chosen");
        File log = new File(context.getFilesDir(), "sparklinglog.log");
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        // Expects a timestamp with milliseconds, the level, the logger's class name, " - ", the
        // message, and then a space before the newline.
        assertTrue(text, text.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,\\d{3} INFO com.calbeza.dlnasdk.LogTest - renderer chosen \n.*"));
        assertTrue(!text.contains("below the level"));

        // the upload goes over TLS
        System.setProperty("calbeza.log.server", SdkHost.WIFI_ADDRESS + ":8443");
        // Runs off the test thread, so the recorded POST is polled for below.
        LoggerWrapper.sendLog("it froze", "user@example.org", context);
        SdkHost.waitFor(10, () -> !SdkHost.uploads.isEmpty());
        String upload = SdkHost.uploads.get(0);
        // The query carries the email with "@" encoded as %40 and the message with its space
        // encoded as "+", and the body that follows contains the log text.
        assertTrue(upload, upload.startsWith("/LogService/log/upload/splogger?v=1.0&email=user%40example.org&msg=it+froze"));
        assertTrue(upload.contains("renderer chosen"));
        // the upload empties the file; SDK threads of earlier tests may log into it again at once
        SdkHost.waitFor(5, () -> !new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("renderer chosen"));

        // an appender given only a context writes to the external files directory
        LogAppender appender = new LogAppender(context);
        appender.setFormatter(new PatternFormatter());
        appender.open();
        appender.doLog("", "test", 0, Level.INFO, "kept", null);
        File external = new File(context.getExternalFilesDir(null), LogAppender.DEFAULT_FILENAME);
        // The PatternFormatter's default output here is just the message and a newline, written to
        // the file named by DEFAULT_FILENAME.
        assertEquals("kept\n", new String(Files.readAllBytes(external.toPath()), "UTF-8"));
    }
}
