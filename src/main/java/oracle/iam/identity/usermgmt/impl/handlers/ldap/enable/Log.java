package oracle.iam.identity.usermgmt.impl.handlers.ldap.enable;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Shared logger for the enable handlers in this package.
 */
class Log {
    final static Logger LOGGER = SuperLogger.getLogger();
    
    
    /**
     * With DEBUG false, the conditional levels always take their second choice, such as FINE or
     * WARNING.
     */
    final static boolean DEBUG = false;
}
