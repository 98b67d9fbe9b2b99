package oracle.iam.identity.usermgmt.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Logger shared by the classes of this package.
 */
class Log {

	static final Logger LOGGER = SuperLogger.getLogger();
}
