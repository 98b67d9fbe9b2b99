/*
 * Package-private holder of one shared logger and a debug flag that the revoke handler reads.
 */
package oracle.iam.accesspolicy.impl.handlers.provisioning;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class HandlerLogger {
	final static Logger LOGGER = SuperLogger.getLogger();
	final static boolean DEBUG = true;
}
