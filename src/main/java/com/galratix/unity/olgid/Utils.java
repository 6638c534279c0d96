package com.galratix.unity.olgid;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers for building the messages sent to Unity.
 */
class Utils {

    private Utils() {
    }

    /**
     * Returns the stack trace of t as printed by printStackTrace.
     */
    static String ToStringFromStackTrace(final Throwable t) {
        final StringWriter writer = new StringWriter();
        // printStackTrace also writes causes and suppressed exceptions, so the result can span
        // many lines.
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Joins the items with the separator between them.
     */
    static String join(final String separator, final Iterable<String> items) {
        final StringBuilder builder = new StringBuilder();
        // This starts empty, so the separator only goes between items. ["a","b"] with "," gives
        // "a,b", and no items gives "".
        String next = "";
        for (final String item : items) {
            builder.append(next).append(item);
            next = separator;
        }
        return builder.toString();
    }
}
