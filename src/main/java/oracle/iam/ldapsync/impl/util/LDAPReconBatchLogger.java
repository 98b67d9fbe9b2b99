package oracle.iam.ldapsync.impl.util;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * LDAP Reconciliation failure log file holder
 */
public class LDAPReconBatchLogger {
	
    /**
     * This logger is fetched once at class initialization under its own name, so it can be
     * configured apart from other loggers.
     */
    public static final Logger LOGGER = SuperLogger.getLogger(Constants.RECON_LDAP_FAILED_LOGFILE);
    

}
