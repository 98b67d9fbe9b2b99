package oracle.iam.certification.impl;

import java.util.logging.Logger;

import oracle.iam.certification.resources.LRB;
import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Utility constants used by the Certification services.
 */
class Log {

  /**
   * The logger for the Certification services.
   */
  static final Logger LOGGER = SuperLogger.getLogger();

  /**
   * Default value for the Certification debugging flag.
   */
  static final boolean DEBUG = true;

  /**
   * The local reference to the resource bundle.
   */
  static final LRB LRB = new LRB();
}
