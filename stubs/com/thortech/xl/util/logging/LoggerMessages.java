/*
 * Stand-in for the legacy engine's log message texts: the texts are not part of the project, so a
 * message is its key followed by its arguments.
 */
package com.thortech.xl.util.logging;

public final class LoggerMessages {

    private LoggerMessages() {
    }

    public static String getMessage(String key, String... args) {
        return args.length == 0 ? key : key + " " + String.join(", ", args);
    }
}
