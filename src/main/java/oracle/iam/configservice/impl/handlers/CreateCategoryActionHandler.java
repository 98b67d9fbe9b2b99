/*
 * Creates a category for a configuration entity as the action step of an orchestration whose
 * operation is CREATE_CATEGORY. The single-item execute reads an entity type name and a
 * CategoryDefinition from the orchestration parameters. Inside a platform transaction it asks a
 * DAO from DAOFactory to add the category, then writes the returned entity XML back into the same
 * parameter map under entity_xml. Bulk execution returns null, cancel reports false, and
 * compensate and initialize do nothing. Failures are logged with a message code, the transaction
 * is marked rollback-only, and the error is rethrown wrapped.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.api.DataSource;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.DuplicateCategoryException;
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

/**
 * Action handler that creates a category.
 */
public class CreateCategoryActionHandler implements ActionHandler {

	/**
	 * @see oracle.iam.platform.kernel.spi.ActionHandler#compensate(long, long, oracle.iam.platform.kernel.vo.AbstractGenericOrchestration)
	 */
	public void compensate(long processid, long eventid,
			AbstractGenericOrchestration orchestration) {
	}

	/**
	 * @see oracle.iam.platform.kernel.spi.ActionHandler#execute(long, long, oracle.iam.platform.kernel.vo.BulkOrchestration)
	 */	
	public BulkResult execute(long processid, long eventid,
			BulkOrchestration orchestration) {
		//bulk orchestration not supported
		return null;
	}

	/**
	 * @see oracle.iam.platform.kernel.spi.ActionHandler#initialize(java.util.HashMap)
	 */
	public void initialize(HashMap<String, String> parameters) {
	}

	/**
	 * @see oracle.iam.platform.kernel.spi.ActionHandler#cancel(long, long, oracle.iam.platform.kernel.vo.AbstractGenericOrchestration)
	 */
	public boolean cancel(long processid, long eventid,
			AbstractGenericOrchestration orchestration) {
		return false;
	}

	/**
	 * @see oracle.iam.platform.kernel.spi.ActionHandler#execute(long, long, oracle.iam.platform.kernel.vo.Orchestration)
	 */	
	@SuppressWarnings("unchecked")
	public ContextAware execute(long processid, long eventid, final Orchestration orchestration) {
		/* get transaction manager */
		OIMTransactionManager txMgr = Platform.getOIMTransactionManager();
		// Set before execute so the callback joins the caller's transaction when there is one and
		// starts a new one otherwise; the rollback-only mark below then applies to that
		// transaction.
		txMgr.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);	
		return (ContextAware) txMgr.execute(new OIMTransactionCallback<ContextAware>() {
			public ContextAware process(TransactionStatus txStatus) throws Throwable {
				try {
					ContextAware retObj = null;
					OrchestrationTarget target    = orchestration.getTarget();
					String              operation = orchestration.getOperation();
					String              type      = target.getType(); 
					String              id        = target.getEntityId(); 
					HashMap<String, Serializable> contextParams = orchestration.getParameters();
					// entity_type must hold the exact name of a Constants.Entity constant, because
					// valueOf resolves it below; category_definition supplies the category to add
					// and the name used in the duplicate log message.
					String configEntityType = (String) contextParams.get("entity_type");
										
					CategoryDefinition cd = (CategoryDefinition) contextParams.get("category_definition");	
					
					Entity retEntity = null;
					
					// CREATE_CATEGORY operation
					if (operation.equals("CREATE_CATEGORY")) {
						DAOFactory factory = DAOFactory.getFactory();
						DataSource ds = factory.createDAO();
						try {
							String entityXML = ds.addCategory(Constants.Entity.valueOf(configEntityType), cd);
							// The generated XML is passed on only through this entity_xml entry in
							// the parameter map; the callback itself returns nothing for it.
							contextParams.put("entity_xml", entityXML);
						} catch (NoSuchEntityException e ) {
							// Each failure kind gets its own message code: a missing entity logs
							// the entity type name, a duplicate logs the category name, and any
							// other ConfigManagerException logs the exception itself.
							ConfigLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "execute",
									"IAM-3020000", new Object[] { configEntityType });
							throw new SuperRuntimeException(e.getMessage(), e);
						} catch (DuplicateCategoryException e) {
							ConfigLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "execute",
									"IAM-3020019", new Object[] { cd.getName() });
							throw new SuperRuntimeException(e.getMessage(), e);
						} catch (ConfigManagerException e) {
							ConfigLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "execute",
									"IAM-3020020", e);
							throw new SuperRuntimeException(e.getMessage(), e);
						}
					}	

					// retObj is never assigned, so this returns null for every operation.
					// Operations other than CREATE_CATEGORY pass through without touching the data
					// source.
					return retObj; 
				} catch (Exception e) {
					// Marking rollback-only before rethrowing makes the transaction manager roll
					// back instead of committing when the body ends with an Exception; the rethrow
					// keeps the original as the cause.
					txStatus.setRollbackOnly();
					throw new SuperRuntimeException(e.getMessage(), e);
				}
			}
		});
	}
}
