/*
 * Holds the package's shared logger and a debug switch that is fixed at true.
 */
package oracle.iam.accesspolicy.impl.util;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class AccessPolicyLog {
	final static Logger LOGGER = SuperLogger.getLogger();
	// Enable Debugging messages
	final static boolean DEBUG = true;
}
