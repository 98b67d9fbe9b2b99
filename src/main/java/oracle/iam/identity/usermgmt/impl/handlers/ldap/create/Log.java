package oracle.iam.identity.usermgmt.impl.handlers.ldap.create;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Logger for the create user handler classes
 *
 */
class Log 
{
	// the logger
	static final Logger LOGGER = SuperLogger.getLogger();
	// whether to print debug messages
	static final boolean DEBUG = false;
}
