package oracle.iam.scheduler.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Logger of the scheduler classes of this package.
 */
class Log {
	static final Logger LOGGER = SuperLogger.getLogger();
}
