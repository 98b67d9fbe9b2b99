package oracle.iam.transUI.impl.handlers;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Logger for the user-change trigger handler
 */
class Log
{
	// the logger
	static final Logger LOGGER = SuperLogger.getLogger();
}
