/*
 * Supplies the logger that the preview and validation handlers in this package share, plus a
 * constant debug flag.
 */
package oracle.iam.selfservice.self.selfmgmt.impl.handlers.setchallenge;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class SetChallengeLog
{

	// Logger
	static final Logger LOGGER = SuperLogger.getLogger();

	// Debug flag
	static final boolean DEBUG = false;
}
