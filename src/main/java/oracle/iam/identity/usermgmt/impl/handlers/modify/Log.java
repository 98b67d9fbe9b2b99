package oracle.iam.identity.usermgmt.impl.handlers.modify;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Logger shared by the modify handlers.
 */
class Log {

	static final Logger LOGGER = SuperLogger.getLogger();
}
