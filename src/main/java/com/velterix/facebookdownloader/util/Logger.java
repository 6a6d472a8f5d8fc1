/*
 * Accepts log messages and discards them; the body is empty.
 */
package com.velterix.facebookdownloader.util;

public class Logger {
    public static void log(String message) {
    }
}
