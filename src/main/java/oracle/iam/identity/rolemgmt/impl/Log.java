/*
 * Holds a shared SuperLogger logger and a debug flag fixed at false.
 */
package oracle.iam.identity.rolemgmt.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class Log {
	
	static final Logger LOGGER = SuperLogger.getLogger();
    static final boolean DEBUG = false;
		
}
