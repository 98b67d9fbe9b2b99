package oracle.iam.transUI.impl.handlers.user;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Logger of the user handlers of this package.
 */
class Log {

    static final Logger LOGGER = SuperLogger.getLogger();
}
