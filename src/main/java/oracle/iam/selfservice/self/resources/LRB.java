/*
 * Logging resource bundle for the self service, holding one shared default bundle.
 */
package oracle.iam.selfservice.self.resources;

import oracle.iam.platform.utils.SuperResourceBundle;
import oracle.iam.platform.utils.logging.LoggingResourceBundle;

public final class LRB extends LoggingResourceBundle
{
  /**
   * Built once, when the class is first initialized, then shared by every user.
   */
  public static final SuperResourceBundle DEFAULT = getDefault();
}
