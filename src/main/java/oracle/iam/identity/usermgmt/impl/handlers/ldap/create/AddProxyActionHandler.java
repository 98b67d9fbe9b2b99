/*
 * Creates a proxy for a user as a vacation rule and hands back the new rule's identifier. The
 * single-orchestration execute loads the orchestration parameters through the inherited setup,
 * builds the attribute map with prepareMap, and passes it to BPELUtils acting for the original
 * user login. The bulk execute, cancel and compensate methods do no work.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.create;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.usermgmt.impl.handlers.base.ProxyActionHandler;
import oracle.iam.identity.usermgmt.utils.BPELUtils;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class AddProxyActionHandler extends ProxyActionHandler
{

	
	public AddProxyActionHandler(){
		super();	
	}
	
	@Override
	public void initialize(HashMap<String, String> args)
	{
	}

	@Override
	public BulkResult execute(long processId, long eventId, BulkOrchestration bulkOrchestration)
	{
		// Bulk orchestrations get an empty BulkResult and create no vacation rule.
		return new BulkResult();
	}

	@Override
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration)
	{
		// Returning false reports that the event was not cancelled.
		return false;
	}

	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration)
	{
	}
	

	@Override
	@SuppressWarnings("unchecked")
	public ContextAware execute(long processId, long eventId, Orchestration orch)
	{
		final String METHOD_NAME = "execute";
		ContextAware retObj = null;
		HashMap<String, Serializable> contextParams = orch.getParameters();
		// setup runs with the orchestration parameters before prepareMap and before the inherited
		// originalUserLogin is read below.
		setup(contextParams);
		Map<String,Object> proxyAttrsMap = prepareMap();		
		try
		{
			// Create the proxy as a vacation rule on behalf of the original user
			BPELUtils bpelUtility = new BPELUtils(originalUserLogin);
			String proxyId = bpelUtility.createVacationRule(proxyAttrsMap);
			// The rule identifier from createVacationRule is wrapped as a ContextAwareString so
			// the orchestration can carry it as the event's result.
			retObj = new ContextAwareString(proxyId);
			return retObj;
		}
		catch (Exception e)
		{
			// Any failure is rethrown as an event-failed exception under code IAM-3050158. The
			// exception carries the underlying cause when there is one, otherwise the exception
			// itself.
			throw UserManagerUtils.createEventFailedException((e.getCause()==null?e:e.getCause()), METHOD_NAME, "IAM-3050158");
		}			
	}
}
