/*
 * Holds the one logger the lock handlers share; DEBUG is fixed at false.
 */
package oracle.iam.identity.usermgmt.impl.handlers.lock;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

 class LockUserLog {
	
	static final Logger LOGGER = SuperLogger.getLogger();
	static final boolean DEBUG = false;
}
