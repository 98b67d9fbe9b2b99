package oracle.iam.wsschema.transformer;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * This class is for Transformer log only
 */
class TransformerLog {

	/**
	 * Package-private, so only transformer-package classes can log through this logger.
	 */
	static final Logger LOGGER = SuperLogger.getLogger();
	static final boolean DEBUG = false;
}
