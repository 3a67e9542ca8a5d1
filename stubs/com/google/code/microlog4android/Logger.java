/*
 * Stand-in for microlog4android's Logger (not served): a named logger that hands each message at
 * or above its level to its own appenders and to the root logger's.
 */
package com.google.code.microlog4android;

import com.google.code.microlog4android.appender.AbstractAppender;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Logger {
    private final String name;
    private final Logger parent;
    private final List<AbstractAppender> appenders = new ArrayList<AbstractAppender>();
    private Level level;

    public Logger(String name, Logger parent) {
        this.name = name;
        this.parent = parent;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public synchronized void addAppender(AbstractAppender appender) {
        appenders.add(appender);
    }

    public synchronized int getNumberOfAppenders() {
        return appenders.size();
    }

    public void debug(Object message) {
        log(Level.DEBUG, message);
    }

    public void info(Object message) {
        log(Level.INFO, message);
    }

    public void info(Object message, Throwable t) {
        log(Level.INFO, message, t);
    }

    public void warn(Object message) {
        log(Level.WARN, message);
    }

    public void error(Object message) {
        log(Level.ERROR, message);
    }

    private Level effectiveLevel() {
        if (level != null || parent == null) {
            return level == null ? Level.DEBUG : level;
        }
        return parent.effectiveLevel();
    }

    private void log(Level messageLevel, Object message) {
        log(messageLevel, message, null);
    }

    private void log(Level messageLevel, Object message, Throwable t) {
        if (messageLevel.compareTo(effectiveLevel()) < 0) {
            return;
        }
        long now = System.currentTimeMillis();
        for (Logger logger = this; logger != null; logger = logger.parent) {
            logger.append(name, now, messageLevel, message, t);
        }
    }

    private synchronized void append(String loggerName, long time, Level messageLevel, Object message, Throwable t) {
        for (AbstractAppender appender : appenders) {
            try {
                if (!appender.isLogOpen()) {
                    appender.open();
                }
                appender.doLog(Logger.class.getName(), loggerName, time, messageLevel, message, t);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
