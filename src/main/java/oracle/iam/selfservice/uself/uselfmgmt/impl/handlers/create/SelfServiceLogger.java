/*
 * Holds a package-wide logger obtained from SuperLogger and a debug flag fixed at false.
 */
package oracle.iam.selfservice.uself.uselfmgmt.impl.handlers.create;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class SelfServiceLogger
{
  static final Logger LOGGER = SuperLogger.getLogger();

  static final boolean DEBUG = false;
}
