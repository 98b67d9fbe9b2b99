/*
 * Pre-process handler that generates and validates the LDAP RDN for each user an orchestration
 * targets, handing the work to LDAPSyncUtil.generateAndValidateRDN. To decide applicability it
 * first applies the inherited exclude-entity filter and then rejects reconciliation and request
 * contexts. The single and bulk execute paths both return empty results, so they act only through
 * the RDN utility and the parameters passed to it.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class RDNPreProcessHandler extends UserActionLDAPHandler implements PreProcessHandler, ConditionalEventHandler {

	/**
	 * Do not run this handler if the exclude-entity filter excludes the entity,
	 * or if this is a Reconciliation or Request event.
	 */
	public boolean isApplicable(AbstractGenericOrchestration orchestration) {
		// The inherited filter check runs first, so an excluded entity returns false before the
		// context type is even logged.
		if (!super.isApplicable(orchestration)) {
			return false;
		}

		UserHandlerLogger.LOGGER.logp(java.util.logging.Level.INFO, getClass().getName(), "isApplicable",
				"ContextType = " + ContextManager.getContextType());

		// A null context type is treated as applicable, and only the two named context types turn
		// the handler off.
		if (ContextManager.getContextType() != null
				&& (ContextManager.getContextType() == ContextManager.ContextTypes.RECON || ContextManager.getContextType() == ContextManager.ContextTypes.REQUEST)) {
			return false;
		}
		return true;

	}

	@SuppressWarnings("unchecked")
	@Override
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {

		final HashMap<String, Serializable> contextParams = orchestration.getParameters();

		final OrchestrationTarget target = orchestration.getTarget();

		orchestration.getOperation();
		target.getType();
		// The target's entity id is passed as the user key, together with this orchestration's
		// parameter map.
		final String entityId = target.getEntityId(); // User Key

		// Any runtime exception thrown by the RDN utility leaves execute unchanged, because
		// nothing here catches it.
		LDAPSyncUtil.generateAndValidateRDN(entityId, orchestration, contextParams);

		EventResult result = new EventResult();
		return result;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * oracle.iam.platform.kernel.spi.PreProcessHandler#execute(long, long,
	 * oracle
	 * .iam.platform.kernel.vo.BulkOrchestration)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {

		final OrchestrationTarget target = orchestration.getTarget();

		target.getType();
		final String[] entityIds = target.getAllEntityId(); // User Key

		// Generate RDN/DN for each user in the bulk
		Map<String, Serializable>[] bulkParams = orchestration.getBulkParameters();
		// Bulk parameters are paired with entity ids by array index, so the i-th parameter map
		// must belong to the i-th entity id, and entityIds needs at least as many entries as
		// bulkParams.
		for (int i = 0; i < bulkParams.length; i++) {
			Map<String, Serializable> contextParams = bulkParams[i];
			LDAPSyncUtil.generateAndValidateRDN(entityIds[i], orchestration, contextParams);
		}


		BulkEventResult result = new BulkEventResult();
		return result;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * oracle.iam.platform.kernel.spi.PreProcessHandler#compensate(long, long,
	 * oracle
	 * .iam.platform.kernel.vo.AbstractGenericOrchestration)
	 */
	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		final String METHOD_NAME = "compensate";

		// Compensation only logs the operation and the process and event ids, and no RDN work is
		// undone.
		UserHandlerLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "IAM-3010089", new Object[] { orchestration.getOperation(),
				Long.valueOf(processId), Long.valueOf(eventId) });
		return;

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * oracle.iam.platform.kernel.spi.PreProcessHandler#cancel(long, long,
	 * oracle
	 * .iam.platform.kernel.vo.AbstractGenericOrchestration)
	 */
	@Override
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {

		throw new RuntimeException("method not implemented");
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * oracle.iam.platform.kernel.spi.EventHandler#initialize(java.util.HashMap)
	 */
	@Override
	public void initialize(HashMap<String, String> args) {
	}

}
