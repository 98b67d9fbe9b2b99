/*
 * Gives this package one shared logger, used by the disable handler, and a debug flag fixed false.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.disable;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class DisableLog {
	final static Logger LOGGER = SuperLogger.getLogger();
	final static boolean DEBUG = false;
}
