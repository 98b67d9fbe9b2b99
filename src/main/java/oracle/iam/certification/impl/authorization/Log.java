/*
 * Holds package-wide static logging helpers: a shared logger, a debug flag fixed at true, and a
 * resource-bundle instance.
 */
package oracle.iam.certification.impl.authorization;

import java.util.logging.Logger;

import oracle.iam.certification.resources.LRB;
import oracle.iam.platform.utils.logging.SuperLogger;

public class Log {
	// Member Variables
	static final Logger LOGGER = SuperLogger.getLogger();
	static final boolean DEBUG = true;
	static final LRB LRB = new LRB();
}
