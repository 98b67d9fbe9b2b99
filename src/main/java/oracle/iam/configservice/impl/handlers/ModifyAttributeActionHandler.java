/*
 * Carries out a modify-attribute request. execute reads the entity type name and the
 * AttributeDefinition from the orchestration parameters, hands them to
 * AttributeActionHelper.updateAttribute outside any transaction, and stores the returned XML back
 * in the parameters under entity_xml. Each failure is logged where its type is known and rethrown
 * as SuperRuntimeException. The other ActionHandler methods do nothing except compensate, which
 * logs a warning.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.AttributeCreateException;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.SuperRuntimeException;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

public class ModifyAttributeActionHandler implements ActionHandler {
	@Override
	public ContextAware execute(final long processId, final long eventId, final Orchestration orchestration) {

		OIMTransactionManager txMgr = Platform.getOIMTransactionManager();
		// This is set before execute, so the callback runs under Spring's NOT_SUPPORTED
		// propagation: with no transaction, and any current one suspended.
		txMgr.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);

		return (ContextAware) txMgr.execute(new OIMTransactionCallback<ContextAware>() {
			public ContextAware process(TransactionStatus txStatus) throws Throwable {
				try {
					String operation = orchestration.getOperation();
					HashMap<String, Serializable> contextParams = orchestration.getParameters();
					String configEntityType = (String) contextParams.get("entity_type");
					AttributeDefinition ad = (AttributeDefinition) contextParams.get("attribute_definition");

					// The constant comes first, so a null operation gives false, and the callback
					// returns null without touching the parameters; any other operation is ignored
					// the same way.
					if (Constants.AttributeOperation.MODIFY.getValue().equals(operation)) {
						try {
							AttributeActionHelper helper = new AttributeActionHelper();

							// valueOf throws IllegalArgumentException for an unknown name and
							// NullPointerException for a missing entity_type. Neither matches the
							// catches below, so the outer catch rolls back and wraps it.
							String entityXML = helper.updateAttribute(Constants.Entity.valueOf(configEntityType), ad);
							contextParams.put("entity_xml", entityXML);
						} catch (NoSuchEntityException e) {
							ConfigLog.LOGGER.logp(Level.SEVERE, getClass().getName(), "execute", "IAM-3020000", new Object[] { configEntityType });
							throw new SuperRuntimeException(e.getMessage(), e);
						} catch (AttributeCreateException e) {
							ConfigLog.LOGGER.logp(Level.SEVERE, getClass().getName(), "execute", "IAM-3020016", e);
							throw new SuperRuntimeException(e.getMessage(), e);
						} catch (ConfigManagerException e) {
							ConfigLog.LOGGER.logp(Level.SEVERE, getClass().getName(), "execute", e.getMessage(), e);
							throw new SuperRuntimeException(e.getMessage(), e);
						}
					}
				} catch (Exception e) {
					// This also catches the SuperRuntimeExceptions thrown above, since they are
					// Exceptions, so those reach the caller wrapped twice after the status is
					// marked rollback-only.
					txStatus.setRollbackOnly();
					throw new SuperRuntimeException(e.getMessage(), e);
				}
				// The result is always null; the updated XML is passed on only through entity_xml.
				return null;
			}
		});
	}

	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		ConfigLog.LOGGER.log(Level.WARNING, getClass().getName() + ": compensate - " + processId + "." + eventId);
	}

	public void initialize(HashMap<String, String> parameters) {
	}

	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

	public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		return null;
	}
}
