/*
 * Handles a failed user-create request. A single orchestration is passed to the base failure
 * handler, and its result is returned as it is. Cancel always returns false, the bulk form returns
 * null, and initialize does nothing.
 */
package oracle.iam.identity.usermgmt.impl.handlers.create;

import java.util.HashMap;

import oracle.iam.identity.usermgmt.impl.handlers.base.UserRequestFailedHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.FailedEventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class CreateUserRequestFailedHandler
  extends UserRequestFailedHandler
{
  public boolean cancel(long processId, long eventId)
  {
    return false;
  }
  
  public FailedEventResult execute(long processId, long eventId, Orchestration orchestration)
  {
    FailedEventResult result = super.execute(processId, eventId, orchestration);
    return result;
  }
  
  public FailedEventResult execute(long processId, long eventId, BulkOrchestration orchestration)
  {
    return null;
  }
  
  public void initialize(HashMap<String, String> parameters) {}
}
