/*
 * Holds the package-wide logger and the flag that turns on SEVERE error logging.
 */
package oracle.iam.accesspolicy.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class AccessPolicyLogger {

	static final Logger LOGGER = SuperLogger.getLogger();
	static final boolean DEBUG = true;
}
