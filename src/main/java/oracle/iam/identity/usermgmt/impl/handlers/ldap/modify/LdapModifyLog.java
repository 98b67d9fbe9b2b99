/*
 * Holds this package's shared logger, used by proxy validation, and a debug flag fixed at false.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.modify;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class LdapModifyLog {
   final static Logger LOGGER = SuperLogger.getLogger();
   final static boolean DEBUG = false;
}
