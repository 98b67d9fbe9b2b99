/*
 * Decides, after a pending role grant has been handled, whether to raise a follow-up "RoleUser"
 * orchestration, returned as immediate changes. Both execute entry points delegate to one private
 * method that loads the keys and parameters and builds the follow-up with the same operation and
 * parameters. It does this under a pushed admin context that is always popped. CREATE raises it
 * only when there is no start date or the start date has passed. MODIFY raises it only when the
 * role is already granted to the user. DELETE always raises it.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.grantrole;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class PendingRoleGrantPostProcessActionHandler implements PostProcessHandler {

	private static Set<String> operationSuppored;

	static {
		operationSuppored = new HashSet<String>();
		operationSuppored.add("CREATE");
		operationSuppored.add("MODIFY");
		operationSuppored.add("DELETE");
	}

	@Override
	public void initialize(HashMap<String, String> params) {
		// do nothing... since we don't expect any parameters
	}

	@Override
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		return false;
	}

	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		// do nothing... need not compensate actions
	}

	@Override
	public EventResult execute(long processId, long eventId,
			Orchestration orchestration) {

		String METHOD_NAME = "execute";

		EventResult result = new EventResult();
		// The list of follow-up orchestrations becomes the event's immediate changes; it may be
		// empty.
		result.setImmediateChanges(execute(METHOD_NAME, processId, eventId,
				orchestration));

		return result;

	}

	@Override
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {

		String METHOD_NAME = "execute (bulk)";

		BulkEventResult result = new BulkEventResult();
		result.setImmediateChanges(execute(METHOD_NAME, processId, eventId,
				orchestration));

		return result;
	}

	/**
	 * Shared by the single and bulk paths. It returns zero or one follow-up orchestration, which
	 * targets every loaded user key.
	 */
	private List<Orchestration> execute(String METHOD_NAME, 
			long processId, long eventId, AbstractGenericOrchestration orchestration) {

		RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME,
				new Object[] { processId, eventId });

		List<Orchestration> consequences = new ArrayList<Orchestration>();

		ArrayList<String> userKeys = new ArrayList<String>();
		ArrayList<String> roleKeys = new ArrayList<String>();
		RoleGrantActionHandler.loadKeys(userKeys, roleKeys, getClass()
				.getName(), METHOD_NAME, orchestration);

		HashMap<String, Object> params = RoleManagerUtils
				.getParameters(orchestration);

		// process the operation
		String operation = orchestration.getOperation();

		// The admin context is pushed before the follow-up is built and the grant is checked, and
		// the finally block pops it even if either step throws.
		ContextManager.pushContext(null, ContextManager.ContextTypes.ADMIN, null);
		try {

		OrchestrationTarget trgt = new EntityOrchestration("RoleUser");
		// The follow-up is built up front for every operation. It carries the incoming parameters
		// unchanged and is only added to the list when its branch allows.
		Orchestration orch =  new Orchestration(operation , true , trgt);
		orch.setTargetUserIds(userKeys.toArray(new String[] {}));
		orch.setParameter(orchestration.getParameters());

		if (operation.equalsIgnoreCase("CREATE")) {

			Date startDate = (Date) params.get("startDate");
			Date endDate = (Date) params.get("endDate");

			Calendar cal = Calendar.getInstance();
			Date currentDate = cal.getTime();

			// compareTo below zero means strictly before now. For example, a start date one day
			// ahead adds nothing, so the grant stays pending; a null start date publishes at once.
			if (startDate == null || startDate.compareTo(currentDate) < 0)
				consequences.add(orch);

		}

		else if (operation.equalsIgnoreCase("MODIFY")) {

			// A bulk MODIFY never reaches this check, so it produces no follow-up.
			if (orchestration instanceof Orchestration) {

				// see if role is still pending
				// if yes, then do not do anything
				// else (if role is not pending anymore) then republish role grant event
				RoleManagerInternal rmi = (RoleManagerInternal) Platform
						.getService(RoleManagerInternal.class);

				boolean isRoleGranted = false;

				// Only the first role and user key are checked. A UserMembershipException is
				// swallowed and leaves the list empty.
				try {
					isRoleGranted = rmi
							.isRoleGranted(roleKeys.get(0), userKeys.get(0), false);
					if(isRoleGranted) {
						consequences.add(orch);
					}
				} catch (UserMembershipException e) {
					// ignored
				} 
			}
		}

		else if (operation.equalsIgnoreCase("DELETE")) {
			// Deletion publishes the follow-up unconditionally, with no pending-state check.
			consequences.add(orch);
		}

		} finally {
			ContextManager.popContext();
		}

		// Empty when the branch conditions are not met or when the operation matches none of the
		// three names.
		return consequences;
	}
}
