/*
 * Runs after a role grant event: for CREATE and DELETE it re-evaluates access policies for the
 * affected user and role keys, and for MODIFY it does nothing. Both the single and the bulk
 * execute entry points delegate to one shared method, which returns an empty BulkEventResult.
 * Policy evaluation is on by default, but the orchestration parameter evaluate_policies can turn
 * it off. Subclasses can change that default through defaultForEvaluateAccessPolicies or replace
 * the evaluation through evaluateAccessPolicies. Any exception, including the rejection of an
 * unsupported operation, is wrapped in an event-failed exception with code IAM-3056114.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.grantrole;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class RoleGrantPostProcessActionHandler implements
		PostProcessHandler {

	// Supported grant operations for which PostProcess action will be called
	private static Set<String> operationSuppored = new HashSet<String>();
	static {
		operationSuppored.add("CREATE");
		operationSuppored.add("MODIFY");
		operationSuppored.add("DELETE");
	}

	@Override
	public void initialize(HashMap<String, String> config) {
	}

	@Override
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		// Always returns false, and compensate below does nothing, so no work from execute is
		// undone here.
		return false;
	}

	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
	}

	@Override
	public EventResult execute(long processId, long eventId,
			Orchestration orchestration) {
		final String METHOD_NAME = "execute";
		// The method name only labels the log entries and the failure exception written by the
		// shared method.
		return execute(METHOD_NAME, processId, eventId, orchestration);
	}

	@Override
	public BulkEventResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {
		final String METHOD_NAME = "execute (bulk)";
		return execute(METHOD_NAME, processId, eventId, orchestration);
	}

	/**
	 * Shared body for single and bulk events; the caller's METHOD_NAME tags every log line and any
	 * failure.
	 */
	public BulkEventResult execute(String METHOD_NAME, long processId,
			long eventId, AbstractGenericOrchestration orchestration) {
		RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME,
				new Object[] { processId, eventId });
		// Nothing is ever added to this result, so callers always receive an empty
		// BulkEventResult.
		BulkEventResult result = new BulkEventResult();
		try {				

			OrchestrationTarget target = orchestration.getTarget();
			String relationType = target.getType();
			String operation = orchestration.getOperation();

			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
					"relation type = " + relationType);
			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
					"operation = " + operation);
			// always a role grant
			relationType = "RoleUser";

			// The validation exception thrown here is caught by the catch block below and rethrown
			// as an event-failed exception.
			if (!operationSuppored.contains(operation)) {
				throw RoleManagerUtils.createValidationFailedException(
						"IAM-3056116",
						new Object[] { operation });
			}

			List<String> userKeys = new ArrayList<String>();
			List<String> roleKeys = new ArrayList<String>();				
			// The two lists are filled together and used as index-aligned pairs: userKeys[i] with
			// roleKeys[i] describes one grant.
			RoleGrantActionHandler.loadKeys(userKeys, roleKeys, this
					.getClass().getName(), METHOD_NAME, orchestration);			

			boolean evaluatePolicies = defaultForEvaluateAccessPolicies();
			HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);
			// Only Boolean.FALSE or the exact string "false" turns evaluation off; "FALSE", "no"
			// or any other value keeps the default.
			Object tmp = params.get("evaluate_policies");
			if (tmp != null) {
				if ((tmp instanceof Boolean) && tmp.equals(Boolean.FALSE)) {
					evaluatePolicies = false;
				} else if ((tmp instanceof String) && tmp.equals("false")) {
					evaluatePolicies = false;
				}
			}
			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
					"evaluatePolicies = " + evaluatePolicies);
			
			if (operation.equalsIgnoreCase("CREATE")) {
				if (evaluatePolicies) {
					// The third argument tells the evaluation whether grants are being added
					// (true, here) or removed (false, for DELETE).
					evaluateAccessPolicies(userKeys, roleKeys, true);
				}
			} else if (operation.equalsIgnoreCase("MODIFY")) {
				// modify does not evaluate access policies
			} else if (operation.equalsIgnoreCase("DELETE")) {
				if (evaluatePolicies) {
					evaluateAccessPolicies(userKeys, roleKeys, false);
				}
			}			
		} catch (Exception e) {
			final String errCode = "IAM-3056114";
			RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(),
					METHOD_NAME, errCode);
			throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
		}
		RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, result);
		return result;
	}

	/**
	 * Overridable default for evaluate_policies; returns true unless a subclass overrides it.
	 */
	public boolean defaultForEvaluateAccessPolicies() {
		return true;
	}

	/**
	 * Protected hook so that a subclass can replace the policy evaluation; this version passes the
	 * lists and flag unchanged to RoleManagerUtils.
	 */
	protected void evaluateAccessPolicies(List<String> userKeys, List<String> roleKeys, boolean isRoleGrant) throws Exception {
		RoleManagerUtils.evaluateAccessPolicies(userKeys, roleKeys, isRoleGrant);
	}

}
