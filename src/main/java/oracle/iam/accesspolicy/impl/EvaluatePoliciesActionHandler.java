/*
 * Runs a user's policy evaluation as one orchestration step. The user key comes from the
 * orchestration target. The user's evaluation is marked in progress, the policies are evaluated,
 * and the evaluation is marked completed. Any failure is turned into an event failure. The bulk,
 * compensate, cancel and initialize methods do no work.
 */
package oracle.iam.accesspolicy.impl;

import java.util.HashMap;

import oracle.iam.accesspolicy.impl.util.AccessPolicyUtil;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * User EVALUATE_POLICIES: the user's policy evaluation goes in progress, the account changes that
 * the user's policies call for are orchestrated at once, and the evaluation is completed.
 */
public class EvaluatePoliciesActionHandler implements ActionHandler {

	@Override
	public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
		final String METHOD_NAME = "execute";
		String userKey = orchestration.getTarget().getEntityId();
		AccessPolicyLogger.LOGGER.entering(this.getClass().getName(), METHOD_NAME, " processId: " + processId + " userKey: " + userKey);
		try {
			// Order matters: completed is set only after evaluatePoliciesForUser returns, so an
			// exception from either earlier step skips it.
			UserPolicyEvalLifecycleManager upeLCManager = new UserPolicyEvalLifecycleManager(userKey);
			upeLCManager.setPolicyEvaluationInProgess();
			AccessPolicyUtil.evaluatePoliciesForUser(userKey, true);
			upeLCManager.setPolicyEvaluationCompleted();
		} catch (Exception e) {
			// Every exception is rethrown as an event failure with message IAM-4030052 and the
			// user key as data, including one from the flag updates.
			throw AccessPolicyUtil.createEventFailedException("IAM-4030052", null, this.getClass().getName(), e,
					new Object[] { userKey });
		}
		AccessPolicyLogger.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, " userKey: " + userKey);
		return null;
	}

	@Override
	public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		return null;
	}

	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
	}

	@Override
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {
	}
}
