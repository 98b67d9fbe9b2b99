/*
 * Holds the package's shared logger and a debug flag fixed at false.
 */
package oracle.iam.configservice.impl.handlers;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class ConfigLog {
  static final Logger LOGGER = SuperLogger.getLogger();
  static final boolean DEBUG = false;
}
