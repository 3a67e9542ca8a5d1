/*
 * Writes microlog4android log events to a text file on the device. getLogFile picks the folder
 * and, when the file has grown past its size limit, cuts it down. open then wraps that file in a
 * PrintWriter, which either appends or overwrites. doLog formats each event into one line and
 * flushes it, and close releases the writer. The writer, the cached file and the inherited open
 * flag are all shared state, and the synchronized methods guard them with the instance lock.
 */
package com.calbeza.log;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.appender.AbstractAppender;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;

/**
 * A appender for file logging.
 */
public class LogAppender extends AbstractAppender {

    /**
     * Tag for the appender's own diagnostics in Android logcat; these never go into the log file.
     */
    private static final String TAG = "Microlog.FileAppender";

    // max. log file is 250KB
    private long MAX_LOG_SIZE = 250000;

    public static final String DEFAULT_FILENAME = "microlog.txt";
    /**
     * Joined to the folder path once, on the first call to getLogFile, so changing it after that
     * has no effect.
     */
    private String fileName = DEFAULT_FILENAME;

    /**
     * Null until open succeeds; close closes it but does not reset the field.
     */
    private PrintWriter writer;
    /**
     * False means open truncates the existing file, true keeps the old lines and adds new ones
     * after them.
     */
    private boolean append = false;
    /**
     * Cached once resolved; later calls reuse it and only check its size.
     */
    private File internalLogFile = null;

    // external storage directory
    private String externalPath = null;
    /**
     * Set only by the Context constructor; without it getExternalStorageDirectory falls back to
     * the external storage root.
     */
    Context mContext = null;

    /**
     * Creates a LogAppender bound to a context, which is used to look up the
     * external files directory.
     *
     */
    public LogAppender(Context context) {
        mContext = context;
    }

    /**
     *
     * @param path
     *            the path in your phones fileSystem where the logfile is going
     *            to be stored.
     */
    public LogAppender(String path) {
        // The path is used as a plain string prefix when the temporary trim file is built, so it
        // should end with a separator.
        this.externalPath = path;
    }

    /**
     * Opens the appender.
     *
     * @see {@link AbstractAppender#open()}
     */
    @Override
    public synchronized void open() throws IOException {
        FileOutputStream fos;
        File logFile = getLogFile();
        // Cleared first so a failed open leaves the appender closed and doLog drops events.
        logOpen = false;
        if (logFile != null) {
            if (!logFile.exists()) {
                // open error
                if (!logFile.createNewFile()) {
                    // A failed createNewFile is only logged; the FileOutputStream below still gets
                    // a chance to create the file.
                    Log.e(TAG, "Unable to create new log file");
                }
            }

            try {
                // The append flag decides whether existing content survives this open.
                fos = new FileOutputStream(logFile, append);
                writer = new PrintWriter(fos);
                logOpen = true;
            } catch (Exception e) {
                Log.e(TAG, "Failed to create the log file (no stream)");
            }
        }
    }

    @Override
    public void clear() {
        // Clearing the file through the appender is not supported.
        throw new UnsupportedOperationException();
    }

    /**
     * Closes the appender.
     *
     * @see {@link AbstractAppender#close()}
     */
    @Override
    public synchronized void close() throws IOException {
        // free
        Log.i(TAG, "Closing the FileAppender");
        if (writer != null) {
            writer.close();
        }
        logOpen = false;
    }

    /**
     * @see {@link AbstractAppender#doLog(java.lang.String, java.lang.String, long,
     *      Level, java.lang.Object, Throwable)}
     */
    @Override
    public synchronized void doLog(String clientFQCN, String name,
                                   long timeMillis, Level level, Object message,
                                   Throwable t) {

        // Events are dropped unless open succeeded and a formatter is set; only the
        // missing-formatter case is reported.
        if (logOpen && formatter != null && writer != null) {

            // format the message
            String strMessage = formatter.format(clientFQCN, name, timeMillis,
                    level, message, t);

            // printstream append data at the end of a log file
            writer.println(strMessage);
            // Flushing on every event writes each line to disk at once instead of leaving it in
            // the writer's buffer.
            writer.flush();

            if (t != null) {
                // The stack trace goes to standard error; the file only gets what the formatter
                // puts into the message line.
                t.printStackTrace();
            }

        } else {
            if (formatter == null) {
                Log.e(TAG, "Please set a formatter.");
            }
        }
    }

    public long getLogSize() {
        // Always returns -1; no size is computed.
        return -1;
    }

    public void setFileName(String fileName) {
        if (fileName != null) {
            this.fileName = fileName;
        }
    }

    public void setAppend(boolean append) {
        this.append = append;
    }

    /**
     * Returns null when the chosen folder is missing and cannot be created.
     */
    protected synchronized File getExternalStorageDirectory() {

        File externalStorageDir = Environment.getExternalStorageDirectory();

        // Build.VERSION.SDK is a string, so it is parsed first; getExternalFilesDir is looked up
        // by reflection and called with a null type, which gives the app's own external files
        // root.
        if(new Integer(Build.VERSION.SDK).intValue() >= 8  && mContext != null){
            try {
                Method getExternalFilesDirMethod = Context.class.getMethod( "getExternalFilesDir", new Class[]{String.class});
                externalStorageDir = (File) getExternalFilesDirMethod.invoke( mContext, (Object[])new String[]{null});
            }
            catch (Throwable t){
                Log.e(TAG, "Could not execute method getExternalFilesDir() on sdk >=8", t);
            }
        }

        // A null result from getExternalFilesDir skips this step and is returned as null.
        if (externalStorageDir != null && !externalStorageDir.exists() ) {
            if (!externalStorageDir.mkdirs()) {
                Log.e(TAG, "mkdirs failed on externalStorageDirectory " + externalStorageDir );
                externalStorageDir = null;
            }
        }

        return externalStorageDir;
    }

    public synchronized File getLogFile() {

        // Without a path, the log goes to the external files directory.
        File externalDir;
        // The path is filled in only when none was given and a folder was found; the trailing
        // slash lets later string joins add file names directly.
        if (externalPath == null && (externalDir = getExternalStorageDirectory()) != null) {
            externalPath = externalDir.getAbsolutePath() + "/";
        }

        if (internalLogFile == null && externalPath != null) {

            internalLogFile = new File(externalPath , fileName);
            Log.i( TAG , "Logfile path: " + internalLogFile.getPath());
        }

        // Null here means no folder could be found, so open skips creating a writer.
        if (internalLogFile == null) {
            Log.w(TAG, "Unable to open log file");
            return internalLogFile;
        }

        // Trimming keeps the newer part of the file: at 300000 bytes, the first 125000 (half the
        // limit) are skipped and the other 175000 are copied to a temp file and back.
        if (internalLogFile.length() > MAX_LOG_SIZE) {

            FileInputStream fIn = null;
            FileOutputStream fOut = null;

            try {

                fIn = new FileInputStream(internalLogFile);
                long skipped = fIn.skip( MAX_LOG_SIZE/2 );

                Log.i(TAG, "logfile was too big - skipped " + skipped
                        + " bytes");

                File tmp = new File(externalPath + "tmp" + fileName);
                // A non-empty leftover temp file from an earlier run is removed before it is
                // reused.
                if (tmp.length() != 0) {
                    tmp.delete();
                }
                fOut = new FileOutputStream(tmp);

                byte buffer[] = new byte[1024];
                int read;
                // read returns -1 at end of file, so the loop stops there.
                while ((read = fIn.read(buffer)) > 0) {
                    fOut.write(buffer, 0, read);
                }

                fOut.close();
                fIn.close();

                // Nulled so the finally block does not close these streams a second time.
                fOut = null;
                fIn = null;

                if (tmp != null) {
                    fIn = new FileInputStream(tmp);
                    // Opening without append truncates the log file before the kept bytes are
                    // written back.
                    fOut = new FileOutputStream(internalLogFile);

                    while ((read = fIn.read(buffer)) > 0) {
                        fOut.write(buffer, 0, read);
                    }

                    tmp.delete();

                    if (fIn != null) {
                        fIn.close();
                    }

                    if (fOut != null) {
                        fOut.close();
                    }
                }
            } catch (Exception e) {
                // Any failure while trimming is only logged, and the file is still returned,
                // possibly still over the limit.
                Log.w(TAG, "Problem with cutting the log");
            } finally {
                // Closes whatever stream an exception left open.
                try {
                    if (fIn != null) {
                        fIn.close();
                    }
                    if (fOut != null) {
                        fOut.close();
                    }
                } catch (IOException e) {
                }
            }
        }

        return internalLogFile;
    }

}
