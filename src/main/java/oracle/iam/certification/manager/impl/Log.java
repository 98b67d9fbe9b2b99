/*
 * Holds the shared logger that this package's managers write to.
 */
package oracle.iam.certification.manager.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

public class Log {

    static final Logger LOGGER = SuperLogger.getLogger();

}
