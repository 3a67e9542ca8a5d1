/*
 * Stand-in for microlog4android's AbstractAppender (not served): the base the SDK's LogAppender
 * extends, holding its formatter and open state.
 */
package com.google.code.microlog4android.appender;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.format.PatternFormatter;

import java.io.IOException;

public abstract class AbstractAppender {
    protected PatternFormatter formatter;
    protected boolean logOpen;

    public void setFormatter(PatternFormatter formatter) {
        this.formatter = formatter;
    }

    public boolean isLogOpen() {
        return logOpen;
    }

    public abstract void open() throws IOException;

    public abstract void close() throws IOException;

    public abstract void clear();

    public abstract long getLogSize();

    public abstract void doLog(String clientFQCN, String name, long time, Level level, Object message, Throwable t);
}
