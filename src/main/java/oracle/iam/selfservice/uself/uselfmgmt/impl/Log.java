package oracle.iam.selfservice.uself.uselfmgmt.impl;

import java.util.logging.Logger;

/**
 * Logger of the self service for callers not signed in: the package's logger holder.
 */
class Log {

    static final Logger LOGGER = UnauthenticatedSelfServiceLogger.LOGGER;
}
