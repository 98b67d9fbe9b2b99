/*
 * Stand-in for the platform's logger factory: hands out a plain java.util.logging logger
 * named after the calling class.
 */
package oracle.iam.platform.utils.logging;

import java.util.logging.Logger;

public final class SuperLogger {

    private SuperLogger() {
    }

    public static Logger getLogger() {
        return Logger.getLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .getCallerClass().getName());
    }

    public static Logger getLogger(String name) {
        return Logger.getLogger(name);
    }
}
