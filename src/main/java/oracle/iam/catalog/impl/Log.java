/*
 * Holds one package-wide logger and a debug flag that is always on.
 */
package oracle.iam.catalog.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class Log {
	static final Logger LOGGER = SuperLogger.getLogger();
	static final boolean DEBUG = true;
}
