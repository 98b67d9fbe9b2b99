package oracle.iam.catalog.util;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Logger of the catalog's utilities and harvest.
 */
public class Log {

	public static final Logger LOGGER = SuperLogger.getLogger();
}
