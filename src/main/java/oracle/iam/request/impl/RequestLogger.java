package oracle.iam.request.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Class to get the Logger instance used by request feature
 */
public class RequestLogger {

    /**
     * Logger instance used by request feature
     */
    public static final Logger LOGGER = SuperLogger.getLogger();


    /**
     *     Print out messages in logs that mostly don't make any sense to users, but may be useful for some
     *         engineers e.g., security-sensitive info, deep debugging, etc.
     *
     */
    public static final boolean DEBUG = true;

}
