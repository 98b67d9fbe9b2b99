package oracle.iam.selfservice.self.selfmgmt.impl.handlers.setchallenge;

import Thor.API.Operations.tcUserOperationsIntf;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.selfservice.uself.uselfmgmt.impl.UnauthenticatedSelfServiceHelper;

/**
 * Action handler that stores the challenge question answers of the current user.
 */
public class SetChallengeValuesActionHandler implements ActionHandler {

	@Override
	public void initialize(HashMap<String, String> config) {
	}

	/**
	 * Only the SELFSETCHALLENGE operation, matched exactly, stores anything. Any other
	 * operation does nothing and returns null. Any exception is rethrown as EventFailedException
	 * carrying only its message.
	 */
	@Override
	public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
		try {
			OrchestrationTarget target = orchestration.getTarget();
			String entityType = target.getType();
			String operationName = orchestration.getOperation();
			HashMap<String, Serializable> contextParams = null;
			ContextAware retObj = null;
			// The validator and previewer compare this name exactly, and so does this check.
			if("SELFSETCHALLENGE".equals(operationName)){
				Map<String,Object> quesAnsMapParams = new HashMap<String,Object>();
				contextParams = orchestration.getParameters();
				ContextAware attrValue = null;
				
				// Prepare Request Params and populate the payload.
				if (contextParams != null) {
					// ContextAware values are unwrapped to their plain object so the store gets
					// raw values. A null parameter map leaves this map empty and qaMap null.
					for (String name : contextParams.keySet()) {
						Object value = contextParams.get(name);
						if (value instanceof ContextAware) {
							attrValue = (ContextAware) value;
							value = attrValue.getObjectValue();
						}
						quesAnsMapParams.put(name, value);
					}
				}
				// A missing "quesAnsMap" entry yields null, which is passed on as is. A value that
				// is not a Map fails the cast and ends as EventFailedException.
				Map<String, Object> qaMap = (Map<String, Object>) quesAnsMapParams.get("quesAnsMap");
				// The user key comes from the caller's context, not the orchestration target, and
				// only the LDAP path uses it.
				String userKey = (String) ContextManager
						.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
				if(Utils.isLDAPDataProvider())
					UnauthenticatedSelfServiceHelper.setChallengeValuesInLDAP(qaMap, userKey);
				else{
					tcUserOperationsIntf moAuthnService = Platform.getService(tcUserOperationsIntf.class);
					moAuthnService.setChallengeValuesForSelf(qaMap);
				}
				// Add the latest identity to inter-event data
				UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
			}
			// Always null, on success or for an ignored operation.
			return null;
		} catch (Exception e) {
			throw new EventFailedException(e.getMessage());
		}
	}

	@Override
	public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		return null;
	}

	/**
	 * Nothing is undone, and cancel always reports false.
	 */
	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {

	}

	@Override
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}
}
