package oracle.iam.reconciliation.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Logger shared by the reconciliation classes.
 */
public class ReconLog {
	public static final Logger LOGGER = SuperLogger.getLogger();
}
