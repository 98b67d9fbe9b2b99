/*
 * Supplies the package-wide logger through which the self-service helper records encryption and
 * validation failures.
 */
package oracle.iam.selfservice.uself.uselfmgmt.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class UnauthenticatedSelfServiceLogger {
    static final Logger LOGGER = SuperLogger.getLogger();
    static final boolean DEBUG = false;
}
