/*
 * Shares one package-visible logger, used by the validation helpers, and a debug flag fixed false.
 */
package oracle.iam.identity.usermgmt.impl.handlers;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Logging constants for the handlers.
 */
class HandlerLog {

	final static Logger LOGGER = SuperLogger.getLogger();
	
	final static boolean DEBUG = false;        
}
