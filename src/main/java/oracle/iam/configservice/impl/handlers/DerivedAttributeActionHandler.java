/*
 * Adds derived attributes to a configuration entity as the action step of an orchestration whose
 * operation is ADD_DERIVED_ATTRIBUTES. The single-item execute unwraps a map from attribute name
 * to a list of names out of the derived_attributes parameter. It passes that map, with the entity
 * type, to EntityUtil.addDerivedAttributes and stores the returned entity XML in the parameter map
 * under entity_xml. The work runs through the platform transaction manager with no transaction.
 * Errors are logged with a message code, marked rollback-only and rethrown wrapped. Bulk execution
 * returns null, cancel returns false, and compensate and initialize do nothing.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.impl.EntityUtil;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareHashMap;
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
 * Action handler that adds derived attributes to an entity.
 */
public class DerivedAttributeActionHandler implements ActionHandler {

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
		// NOT_SUPPORTED is set before execute so the callback runs outside any transaction,
		// suspending one the caller holds.
		txMgr.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);	
		return (ContextAware) txMgr.execute(new OIMTransactionCallback<ContextAware>() {
			public ContextAware process(TransactionStatus txStatus) throws Throwable {
				try {
					ContextAware retObj = null;
					OrchestrationTarget target    = orchestration.getTarget();
					String              operation = orchestration.getOperation();
					String              type      = target.getType(); 
					String              id        = target.getEntityId(); 
					Map<String, Serializable> contextParams = orchestration.getParameters();
					String configEntityType = (String) contextParams.get("entity_type");
										
					// derived_attributes must be a ContextAwareHashMap whose object value is a Map
					// of attribute name to list of names, for example FullName mapped to
					// [FirstName, LastName]. It is unwrapped before the operation check, so it is
					// needed for any operation this handler sees.
					ContextAwareHashMap map = (ContextAwareHashMap) contextParams.get("derived_attributes");
					Map<String, List<String>> derivedAttributesMap = (Map<String, List<String>>) map.getObjectValue();
					
					Entity retEntity = null;
					
					if (operation.equals("ADD_DERIVED_ATTRIBUTES")) {
						try {
							String entityXML = new EntityUtil().addDerivedAttributes(Constants.Entity.valueOf(configEntityType),
									derivedAttributesMap);
							// The XML goes back only through entity_xml; retObj stays null, so the
							// callback returns null.
							contextParams.put("entity_xml", entityXML);
						} catch (NoSuchEntityException e ) {
							// A missing entity logs the entity type name under its own code; every
							// other ConfigManagerException logs the exception itself under a
							// general code.
							ConfigLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "execute",
									"IAM-3020000", new Object[] { configEntityType });
							throw new SuperRuntimeException(e.getMessage(), e);
						} catch (ConfigManagerException e) {
							ConfigLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "execute",
									"IAM-3020020", e);
							throw new SuperRuntimeException(e.getMessage(), e);
						}
					}	
					return retObj; 
				} catch (Exception e) {
					// Any Exception raised in the body, including a failed cast or unwrap above,
					// marks the status rollback-only and is rethrown wrapped with its message.
					txStatus.setRollbackOnly();
					throw new SuperRuntimeException(e.getMessage(), e);
				}
			}
		});
	}
}
