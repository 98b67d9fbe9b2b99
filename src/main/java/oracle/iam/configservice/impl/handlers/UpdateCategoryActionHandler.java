/*
 * Applies an update-category request. For operation UPDATE_CATEGORY, execute takes the entity type
 * name and the CategoryDefinition from the orchestration parameters, asks the DataSource built by
 * DAOFactory to update the category outside any transaction, and stores the returned XML in the
 * parameters under entity_xml. Failures are rethrown as SuperRuntimeException after the status is
 * marked rollback-only. compensate, cancel, initialize and the bulk execute do nothing beyond
 * returning false or null.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.api.DataSource;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchCategoryException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.impl.DAOFactory;
import oracle.iam.configservice.vo.CategoryDefinition;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.SuperRuntimeException;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

public class UpdateCategoryActionHandler implements ActionHandler {
	public ContextAware execute(final long processId, final long eventId, final Orchestration orchestration) {

		OIMTransactionManager txMgr = Platform.getOIMTransactionManager();
		// This is set before execute, so the callback runs under NOT_SUPPORTED, that is with no
		// transaction and any current one suspended.
		txMgr.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);

		return (ContextAware) txMgr.execute(new OIMTransactionCallback<ContextAware>() {
			public ContextAware process(TransactionStatus txStatus) throws Throwable {
				try {
					ContextAware retObj = null;
					OrchestrationTarget target = orchestration.getTarget();
					String operation = orchestration.getOperation();
					String entityType = target.getType();
					String childEntityKey = target.getEntityId();
					HashMap<String, Serializable> contextParams = orchestration.getParameters();
					String configEntityType = (String) contextParams.get("entity_type");
					CategoryDefinition cd = (CategoryDefinition) contextParams.get("category_definition");
					String entityXML = null;
					Entity retEntity = null;

					// A null operation throws NullPointerException, which the outer catch wraps;
					// other operations leave the parameters untouched.
					if (operation.equals("UPDATE_CATEGORY")) {
						DAOFactory factory = DAOFactory.getFactory();
						DataSource ds = factory.createDAO();
						try {
							// A missing entity_type or an unknown name makes valueOf fail with an
							// unchecked exception. That exception skips the catches below and is
							// wrapped by the outer one.
							entityXML = ds.updateCategory(Constants.Entity.valueOf(configEntityType), cd);
							contextParams.put("entity_xml", entityXML);
						} catch (NoSuchEntityException e) {
							ConfigLog.LOGGER.logp(Level.SEVERE, getClass().getName(), "execute", "IAM-3020000", new Object[] { configEntityType });
							throw new SuperRuntimeException(e.getMessage(), e);
						} catch (NoSuchCategoryException e) {
							// A missing category is rethrown without logging, unlike the other two
							// cases.
							throw new SuperRuntimeException(e.getMessage(), e);
						} catch (ConfigManagerException e) {
							ConfigLog.LOGGER.logp(Level.SEVERE, getClass().getName(), "execute", "IAM-3020020", e);
							throw new SuperRuntimeException(e.getMessage(), e);
						}
					}
				} catch (Exception e) {
					// The SuperRuntimeExceptions from the inner catches land here too, so they
					// reach the caller wrapped a second time.
					txStatus.setRollbackOnly();
					throw new SuperRuntimeException(e.getMessage(), e);
				}
				return null;
			}
		});
	}

	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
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
