package oracle.iam.notification.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Logger for the notification service classes
 */
class Log
{
	// the logger
	static final Logger LOGGER = SuperLogger.getLogger();
}
