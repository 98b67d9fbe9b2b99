package oracle.iam.ldapsync.impl.eventhandlers.user;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Logger object for all the User LDAP Event Handlers.
 */
class UserHandlerLogger {

	/**
	 * One logger shared by the user LDAP handlers. DEBUG is fixed at false.
	 */
	static final Logger LOGGER = SuperLogger.getLogger();
	static final boolean DEBUG = false;

}
