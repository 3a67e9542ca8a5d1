/*
 * Stand-in for microlog4android's PatternFormatter (not served): formats one log line from a
 * pattern of %d{ISO8601} (time), %P (level), %c (logger name), %m (message) and %T (throwable),
 * keeping any other text as it is.
 */
package com.google.code.microlog4android.format;

import com.google.code.microlog4android.Level;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PatternFormatter {
    private static final String ISO8601 = "yyyy-MM-dd HH:mm:ss,SSS";
    private String pattern = "%m";

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String format(String clientFQCN, String name, long time, Level level, Object message, Throwable t) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            if (ch != '%' || i + 1 >= pattern.length()) {
                out.append(ch);
                continue;
            }
            char conversion = pattern.charAt(++i);
            switch (conversion) {
                case 'd':
                    String dateFormat = ISO8601;
                    if (i + 1 < pattern.length() && pattern.charAt(i + 1) == '{') {
                        int end = pattern.indexOf('}', i);
                        String option = pattern.substring(i + 2, end);
                        if (!option.equals("ISO8601")) {
                            dateFormat = option;
                        }
                        i = end;
                    }
                    out.append(new SimpleDateFormat(dateFormat, Locale.US).format(new Date(time)));
                    break;
                case 'P':
                    out.append(level);
                    break;
                case 'c':
                    out.append(name);
                    break;
                case 'm':
                    out.append(message);
                    break;
                case 'T':
                    if (t != null) {
                        out.append(t);
                    }
                    break;
                default:
                    out.append('%').append(conversion);
            }
        }
        return out.toString();
    }
}
