package oracle.iam.identity.orgmgmt.impl.handlers;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Handy Infra Utilities to be used internally
 *
 *
 */
class Log {
	
	/**
	 * Shared logger for every handler class in this package.
	 */
	static final Logger LOGGER = SuperLogger.getLogger();
	static final boolean DEBUG = false;

} //end --- Log ---
