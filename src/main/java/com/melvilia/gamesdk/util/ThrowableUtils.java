/*
 * Turns a Throwable into text for logging. One routine writes a line per stack frame; the other
 * captures the printed trace plus the direct cause's trace. Both catch any failure while
 * formatting and return whatever text was built up to that point, which may be empty.
 */
package com.melvilia.gamesdk.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableUtils {
    public static String getStackTraceInfo(Throwable ex) {
        StringBuffer buffer = new StringBuffer();
        try {
            StackTraceElement[] elements = ex.getStackTrace();
            if (elements == null) {
                return "";
            }
            // Each line holds the frame's class, method and line number followed by ex.toString(),
            // so the exception's description repeats on every line.
            for (int i = 0; i < elements.length; i++) {
                buffer.append("class: ");
                buffer.append(elements[i].getClassName());
                buffer.append("; method: ");
                buffer.append(elements[i].getMethodName());
                buffer.append("; number: ");
                buffer.append(elements[i].getLineNumber());
                buffer.append(ex.toString());
                buffer.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

    public static String getFullStackTrace(Throwable ex) {
        StringBuffer buffer = new StringBuffer();
        try {
            StringWriter errorsWriter = new StringWriter();
            PrintWriter pw = new PrintWriter(errorsWriter);
            ex.printStackTrace(pw);
            Throwable cause = ex.getCause();
            if (cause != null) {
                cause.printStackTrace(pw);
            }
            // Closing the PrintWriter flushes its buffered text into the StringWriter before that
            // text is read.
            pw.close();
            buffer.append(errorsWriter.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }
}
