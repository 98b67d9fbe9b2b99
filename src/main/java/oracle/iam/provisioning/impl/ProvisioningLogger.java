/*
 * Gives provisioning implementation classes one shared logger from SuperLogger and a debug flag
 * constant.
 */
package oracle.iam.provisioning.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class ProvisioningLogger {
    public static final Logger LOGGER = SuperLogger.getLogger();

    /*
     * Constants used for Superlogger
     */
    public static final boolean DEBUG = true;
}
