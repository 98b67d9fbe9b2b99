/*
 * Holds one shared logger and a debug flag, fixed false, for this package.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.delete;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class DeleteLog {
	final static Logger LOGGER = SuperLogger.getLogger();
	final static boolean DEBUG = false;
}
