/*
 * Stand-in for microlog4android's Level (the library is not served): a small replacement written
 * for the SDK's LoggerWrapper/LogAppender, with the members they call.
 */
package com.google.code.microlog4android;

public enum Level {
    DEBUG, INFO, WARN, ERROR
}
