/*
 * Holds a package-wide logger obtained from SuperLogger, plus a debug flag fixed to false when the
 * class loads.
 */
package oracle.iam.configservice.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * @hidden
 */
class LogHolder
{
  static final Logger LOGGER;
  static final boolean DEBUG;
  
  static {
    LOGGER = SuperLogger.getLogger();
    DEBUG=false;
  }
}
