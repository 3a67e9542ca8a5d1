/*
 * Stand-in for microlog4android's DefaultLoggerRepository (not served): one root logger and one
 * logger per name, each child passing its messages on to the root.
 */
package com.google.code.microlog4android.repository;

import com.google.code.microlog4android.Logger;

import java.util.HashMap;
import java.util.Map;

public enum DefaultLoggerRepository {
    INSTANCE;

    private final Logger root = new Logger("", null);
    private final Map<String, Logger> loggers = new HashMap<String, Logger>();

    public Logger getRootLogger() {
        return root;
    }

    public synchronized Logger getLogger(String name) {
        Logger logger = loggers.get(name);
        if (logger == null) {
            logger = new Logger(name, root);
            loggers.put(name, logger);
        }
        return logger;
    }
}
