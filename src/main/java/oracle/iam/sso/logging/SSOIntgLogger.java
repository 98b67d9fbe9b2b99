package oracle.iam.sso.logging;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Logger of the single-sign-on integration.
 */
public class SSOIntgLogger {

    public static final Logger LOGGER = SuperLogger.getLogger();
}
