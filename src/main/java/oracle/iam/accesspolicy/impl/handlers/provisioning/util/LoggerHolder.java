package oracle.iam.accesspolicy.impl.handlers.provisioning.util;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Logger holder. 
 *
 */
class LoggerHolder {

	/**  Default logger. */
	final static Logger LOGGER = SuperLogger.getLogger();
	
	/** Debug flag can be set from here. */
    final static boolean DEBUG = true;
}
