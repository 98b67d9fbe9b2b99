/*
 * Holds the package logger; the expired password preview handler writes a fine-level trace line to
 * it.
 */
package oracle.iam.selfservice.self.selfmgmt.impl.handlers.expiredpwd;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Logging facility
 *
 */
class ExpiredPasswordLogger {
    static final Logger LOGGER = SuperLogger.getLogger();
    static final boolean DEBUG = false;
}
