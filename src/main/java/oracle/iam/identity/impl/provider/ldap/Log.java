package oracle.iam.identity.impl.provider.ldap;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Logger of the directory data provider.
 */
class Log {

    static final Logger LOGGER = SuperLogger.getLogger();
}
