/*
 * Holds a package-private unnamed logger and a DEBUG flag fixed at false.
 */
package oracle.iam.ldapsync.impl.util;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Package-wide logger holder.
 */
class Log {
    static final Logger LOGGER = SuperLogger.getLogger();
    static final boolean DEBUG = false;
}
