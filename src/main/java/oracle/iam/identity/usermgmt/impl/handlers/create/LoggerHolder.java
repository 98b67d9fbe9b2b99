/*
 * Holds one logger, obtained from SuperLogger, for this package's handlers, plus a DEBUG flag
 * fixed at false.
 */
package oracle.iam.identity.usermgmt.impl.handlers.create;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class LoggerHolder
{
  static final Logger LOGGER = SuperLogger.getLogger();  
  static final boolean DEBUG = false;
}
