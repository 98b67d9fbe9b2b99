package oracle.iam.passwordmgmt.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Holds only static members: the shared logger and a compile-time debug switch.
 */
public class PasswordMgmtLogger {

    /**
     * NOTE: this is the password management component's standard logger. All
     * classes in this component should use this static field as their standard
     * shared logger
     * 
     */
    public static final Logger LOGGER = SuperLogger.getLogger();

    // NOTE: developers, set this to true to get lots of debugging logging on
    // while running local code
    public static final boolean DEBUG = false;

}
