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

/**
 * Base of the handlers that run when a user operation fails: logs the failure, and asks the
 * kernel for nothing more.
 */
public abstract class UserRequestFailedHandler implements FailedHandler {

	private static final Logger LOGGER = SuperLogger.getLogger();

	public void initialize(HashMap<String, String> parameters) {
	}

	public FailedEventResult execute(long processId, long eventId, Orchestration orchestration) {
		Throwable reason = Platform.getService(OrchestrationEngine.class).getFailureReason(processId);
		LOGGER.log(Level.WARNING, orchestration.getOperation() + " " + orchestration.getTarget().getType()
			+ " " + orchestration.getTarget().getEntityId() + " failed", reason);
		return new FailedEventResult(FailedEventResult.Response.NULL);
	}
}
