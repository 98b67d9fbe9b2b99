package oracle.iam.identity.usermgmt.impl.handlers.ldap.delete;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Logger for the delete user handler classes
 *
 */
class __ 
{
	// the logger
	static final Logger LOGGER = SuperLogger.getLogger();
	// whether to print debug messages
	static final boolean DEBUG = false;
}
