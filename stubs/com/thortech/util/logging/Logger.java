/*
 * Stand-in for the legacy engine's logger factory: a java.util.logging logger of the name.
 */
package com.thortech.util.logging;

public class Logger {

    private final java.util.logging.Logger logger;

    private Logger(String name) {
        logger = java.util.logging.Logger.getLogger(name);
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }
}
