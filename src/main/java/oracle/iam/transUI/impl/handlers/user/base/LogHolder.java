/*
 * Holds the package's shared logger and a debug flag that is fixed at false.
 */
package oracle.iam.transUI.impl.handlers.user.base;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class LogHolder {

    static final Logger LOGGER = SuperLogger.getLogger();
    
    static final boolean DEBUG = false;
}
