/*
 * Holds the shared logger that the LDAP change password handler uses to report password decryption
 * failures.
 */
package oracle.iam.selfservice.self.selfmgmt.impl.handlers.changepwd.ldap;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Logging facility
 *
 */
public class ChangePasswordLDAPLogger {
    static final Logger LOGGER = SuperLogger.getLogger();
    static final boolean DEBUG = false;
}
