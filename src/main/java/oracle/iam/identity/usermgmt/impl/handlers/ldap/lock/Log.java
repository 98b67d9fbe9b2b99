/*
 * Holds the one logger shared by the lock handlers, plus a constant false DEBUG flag.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.lock;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class Log {

	final static Logger LOGGER = SuperLogger.getLogger();
	final static boolean DEBUG = false;

}
