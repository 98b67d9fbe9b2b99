/*
 * Holds one shared logger, fetched once from SuperLogger, that LDAPUserHandlerUtil uses for its
 * fine and severe messages.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user.util;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Package-private, so only classes in this package can reach LOGGER.
 */
class LDAPUserLogger {
    // Define internal LOGGER
    final static Logger LOGGER = SuperLogger.getLogger();

  final static boolean DEBUG = false;
}
