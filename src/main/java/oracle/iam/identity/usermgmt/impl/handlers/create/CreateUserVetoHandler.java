/*
 * Vetoes a user create: a single orchestration is passed to the base veto handler. The bulk form
 * and initialize do nothing.
 */
package oracle.iam.identity.usermgmt.impl.handlers.create;

import java.util.HashMap;

import oracle.iam.identity.usermgmt.impl.handlers.base.UserVetoHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

public class CreateUserVetoHandler
  extends UserVetoHandler
{
  public void execute(long processId, long eventId, Orchestration orchestration)
  {
    super.execute(processId, eventId, orchestration);
  }
  
  public void execute(long processId, long eventId, BulkOrchestration orchestration) {}
  
  public void initialize(HashMap<String, String> parameters) {}
}
