/*
 * Stand-in for microlog4android's LoggerFactory (not served): hands out the root logger and named
 * loggers from the default repository.
 */
package com.google.code.microlog4android;

import com.google.code.microlog4android.repository.DefaultLoggerRepository;

public final class LoggerFactory {
    private LoggerFactory() {
    }

    public static Logger getLogger() {
        return DefaultLoggerRepository.INSTANCE.getRootLogger();
    }

    public static Logger getLogger(String name) {
        return DefaultLoggerRepository.INSTANCE.getLogger(name);
    }
}
