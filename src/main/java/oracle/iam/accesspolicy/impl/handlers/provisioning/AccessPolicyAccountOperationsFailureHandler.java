/*
 * Answers failed orchestration events with a new result that carries the response held in the
 * shared static field. initialize does nothing, and cancel returns false.
 */
package oracle.iam.accesspolicy.impl.handlers.provisioning;

import java.util.HashMap;

import oracle.iam.platform.kernel.spi.FailedHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.FailedEventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class AccessPolicyAccountOperationsFailureHandler implements FailedHandler
{
	/**
	 * Static and non-final, so one value is shared by every instance and read again on each
	 * execute call. Assigning it changes the response for all later failures.
	 */
	public static FailedEventResult.Response response = FailedEventResult.Response.CANCEL;


	public void initialize(HashMap<String, String> parameters)
	{
	
	}
	public boolean cancel(long processId, long eventId)
	{
		return false;
	}
	public FailedEventResult execute(long processId, long eventId, Orchestration orchestration)
	{
		FailedEventResult result = new FailedEventResult();
		result.setResponse(response);
		
		return result;
	}
	public FailedEventResult execute(long processId, long eventId, BulkOrchestration orchestration)
	{
		throw new RuntimeException("Method not implemented");
	}
}
