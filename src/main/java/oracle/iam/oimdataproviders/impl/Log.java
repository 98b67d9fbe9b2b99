/*
 * Gives the data provider classes in this package one shared logger.
 */
package oracle.iam.oimdataproviders.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class Log {
	
	static final Logger LOGGER = SuperLogger.getLogger();
		
}
