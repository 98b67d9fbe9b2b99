/*
 * Checks the challenge question answers sent with the SELFSETCHALLENGE operation before they are
 * stored. The public validate reads the operation name, target and parameters from the
 * orchestration and passes them to a private overload. That overload unwraps ContextAware
 * parameter values into a plain map and hands its quesAnsMap entry to the shared helper for
 * checking. An AuthSelfServiceException from the helper is rethrown as ValidationFailedException,
 * with the original kept as the cause.
 */
package oracle.iam.selfservice.self.selfmgmt.impl.handlers.setchallenge;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.selfservice.exception.AuthSelfServiceException;
import oracle.iam.selfservice.uself.uselfmgmt.impl.UnauthenticatedSelfServiceHelper;

public class SetChallengeValuesValidationHandler implements ValidationHandler {

	@Override
	public void initialize(HashMap<String, String> config) {

	}

	@Override
	public void validate(long processId, long eventId, Orchestration orchestration)
			throws ValidationException, ValidationFailedException {
		SetChallengeLog.LOGGER.entering(this.getClass().getName(),
				"Enter SetChallengeValuesValidationHandler",
				new Object[] { processId, eventId, orchestration });

		String operationName = null;
		HashMap<String, Serializable> contextParams = orchestration.getParameters();
		OrchestrationTarget target = orchestration.getTarget();
		operationName = orchestration.getOperation();
		String entityType = target.getType();
		String entityId = target.getEntityId();
		// Only AuthSelfServiceException is translated here; any other exception passes through
		// unchanged. On any exception the exiting log entry is not written.
		try {
			validate(operationName, entityType, entityId, contextParams);
		} catch (AuthSelfServiceException e) {
			throw new ValidationFailedException(e.getMessage(), e);
		}

		SetChallengeLog.LOGGER.exiting(this.getClass().getName(),
				"Exit SetChallengeValuesValidationHandler");
	}

	@Override
	public void validate(long processId, long eventId, BulkOrchestration orchestration)
			throws ValidationException, ValidationFailedException {
		throw new RuntimeException("method not implemented");

	}

	private void validate(String operationName, String entityType, String entityId,
			HashMap<String, Serializable> contextParams) throws AuthSelfServiceException {
		// The operation name must not be null. Any other name passes validation with no checks at
		// all.
		if (operationName.equals("SELFSETCHALLENGE")) {
			Map<String, Object> quesAnsMapParams = new HashMap<String, Object>();
			ContextAware attrValue = null;
			if (contextParams != null) {
				for (String name : contextParams.keySet()) {
					Object value = contextParams.get(name);
					// Parameters wrapped in ContextAware are stored by their underlying object
					// value, so the helper sees raw values; other values are copied as they are.
					if (value instanceof ContextAware) {
						attrValue = (ContextAware) value;
						value = attrValue.getObjectValue();
					}
					quesAnsMapParams.put(name, value);
				}
			}
			// The cast is unchecked. A missing quesAnsMap key or a null parameter map passes null
			// on to the helper.
			Map<String, Object> qaMap = (Map<String, Object>) quesAnsMapParams.get("quesAnsMap");
			UnauthenticatedSelfServiceHelper.validateChallengeParams(qaMap);
		}
	}
}
