package oracle.iam.selfservice.self.selfmgmt.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Logger of the signed-in self service.
 */
class Log {

    static final Logger LOGGER = SuperLogger.getLogger();
}
