package oracle.iam.identity.usermgmt.impl.handlers.base;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.spi.FailedHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.FailedEventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.RequestEngine;
import oracle.iam.request.impl.handlers.RequestApprovalHandler;
import oracle.iam.request.repository.RequestRepository;

/**
 * Base of the handlers that run when a user operation fails: logs the failure and, when the
 * operation carried out a request (the one that RequestApprovalHandler marked), marks the request
 * failed with the failure's message; it asks the kernel for nothing more.
 */
public abstract class UserRequestFailedHandler implements FailedHandler {

	private static final Logger LOGGER = SuperLogger.getLogger();

	public void initialize(HashMap<String, String> parameters) {
	}

	public FailedEventResult execute(long processId, long eventId, Orchestration orchestration) {
		Throwable reason = Platform.getService(OrchestrationEngine.class).getFailureReason(processId);
		LOGGER.log(Level.WARNING, orchestration.getOperation() + " " + orchestration.getTarget().getType()
			+ " " + orchestration.getTarget().getEntityId() + " failed", reason);
		Long reqKey = (Long) orchestration.getInterEventData().get(RequestApprovalHandler.REQUEST_KEY);
		if (reqKey != null) {
			try {
				RequestEngine.updateRequestStageAndStatus(reqKey, "Request Failed");
				RequestRepository.getInstance().updateRequestWithError(String.valueOf(reqKey), reason == null ? null : reason.getMessage());
			} catch (RequestServiceException e) {
				LOGGER.log(Level.SEVERE, "Cannot mark request " + reqKey + " failed", e);
			}
		}
		return new FailedEventResult(FailedEventResult.Response.NULL);
	}
}
