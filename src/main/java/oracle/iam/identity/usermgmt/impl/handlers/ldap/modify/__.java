package oracle.iam.identity.usermgmt.impl.handlers.ldap.modify;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Logger of the modify pre-process and validation handlers.
 */
class __ {

	static final Logger LOGGER = SuperLogger.getLogger();
}
