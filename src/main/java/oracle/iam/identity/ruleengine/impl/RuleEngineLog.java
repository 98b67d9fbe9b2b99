/*
 * Holds the shared logger RuleEngine uses to report initialization and validation errors.
 */
package oracle.iam.identity.ruleengine.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class RuleEngineLog
{
	/**
	 * Use Super Logger Logger
	 */
	static final Logger LOGGER = SuperLogger.getLogger();
	
	static final boolean DEBUG = false;
}
