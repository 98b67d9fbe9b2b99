package oracle.iam.identity.usermgmt.impl.handlers.ldap.modify;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Logger of the modify action handler.
 */
class Log {

	static final Logger LOGGER = SuperLogger.getLogger();
}
