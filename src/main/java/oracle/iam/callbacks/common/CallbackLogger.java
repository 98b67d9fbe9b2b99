package oracle.iam.callbacks.common;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Logger of the callback clients.
 */
public class CallbackLogger {
    public static final Logger LOGGER = SuperLogger.getLogger();
}
