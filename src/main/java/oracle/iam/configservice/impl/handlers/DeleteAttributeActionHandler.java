/*
 * Deletes a named attribute from a configuration entity as the action step of an orchestration
 * whose operation equals the value of Constants.AttributeOperation.DELETE. The single-item execute
 * reads the entity type name and the attribute name from the orchestration parameters and has
 * AttributeActionHelper perform the delete. It then stores the resulting entity XML back in the
 * parameter map under entity_xml. Bulk execution returns null, cancel reports false, initialize
 * does nothing, and compensate only logs a warning naming the process and event ids.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchEntityException;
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

/**
 * This action handler is called by the delete attribute 
 * operation to actually perform the delete.
 */
public class DeleteAttributeActionHandler implements ActionHandler {

	/**
	 * @see oracle.iam.platform.kernel.spi.ActionHandler#compensate(long, long, oracle.iam.platform.kernel.vo.AbstractGenericOrchestration)
	 */
	 @Override
	 public void compensate(long processid, long eventid,
			 AbstractGenericOrchestration orchestration) {

		 // No undo is attempted here. The warning is the only trace left; for process 12 and event
		 // 34 it reads as the class name followed by ": compensate - 12.34".
		 ConfigLog.LOGGER.log(Level.WARNING, this.getClass().getName() + ": compensate - " + processid + "." + eventid);
	 }

	 /**
	  * @see oracle.iam.platform.kernel.spi.ActionHandler#execute(long, long, oracle.iam.platform.kernel.vo.BulkOrchestration)
	  */	
	 @Override
	 public BulkResult execute(long processid, long eventid,
			 BulkOrchestration orchestration) {
		 //bulk orchestration not supported
		 return null;
	 }

	 /**
	  * @see oracle.iam.platform.kernel.spi.ActionHandler#initialize(java.util.HashMap)
	  */
	 @Override
	 public void initialize(HashMap<String, String> parameters) {

	 }

	 /**
	  * @see oracle.iam.platform.kernel.spi.ActionHandler#cancel(long, long, oracle.iam.platform.kernel.vo.AbstractGenericOrchestration)
	  */
	 @Override
	 public boolean cancel(long processid, long eventid,
			 AbstractGenericOrchestration orchestration) {
		 return false;
	 }

	 /**
	  * @see oracle.iam.platform.kernel.spi.ActionHandler#execute(long, long, oracle.iam.platform.kernel.vo.Orchestration)
	  */	
	 @Override
	 public ContextAware execute(long processid, long eventid, final Orchestration orchestration) {
		 /* get transaction manager */
		 OIMTransactionManager txMgr = Platform.getOIMTransactionManager();
		 // NOT_SUPPORTED is set before execute so the callback runs outside any transaction,
		 // suspending one the caller may hold.
		 txMgr.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);	

		 return (ContextAware) txMgr.execute(new OIMTransactionCallback<ContextAware>() {
			 public ContextAware process(TransactionStatus txStatus) throws Throwable {
				 try {
					 String              operation = orchestration.getOperation();
					 HashMap<String, Serializable> contextParams = orchestration.getParameters();
					 String configEntityType = (String) contextParams.get("entity_type");
					 String attrName = (String) contextParams.get("attribute_name");
					 // DELETE_ATTRIBUTE operation
					 if (Constants.AttributeOperation.DELETE.getValue().equals(operation)) {
						 try {
							 AttributeActionHelper helper = new AttributeActionHelper();
							 // entity_type must be the exact name of a Constants.Entity constant
							 // for valueOf to resolve it.
							 String entityXML = helper.deleteAttribute(Constants.Entity.valueOf(configEntityType), attrName);
							 contextParams.put("entity_xml", entityXML);
						 } catch (NoSuchEntityException e ) {
							 ConfigLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "execute",
									 "IAM-3020000", new Object[] { configEntityType });
							 throw new SuperRuntimeException(e.getMessage(), e);
						 } catch (ConfigManagerException e) {
							 // Unlike the entity-not-found case, other config errors are logged
							 // with the exception's own message used as the log message.
							 ConfigLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "execute", e.getMessage(), e);
							 throw new SuperRuntimeException(e.getMessage(), e);
						 }
					 }	
					 // Returns null in every case; the XML only travels through the entity_xml
					 // entry.
					 return null;
				 } catch (Exception e) {
					 // Any Exception from the body marks the status rollback-only and is rethrown
					 // wrapped in a SuperRuntimeException that carries its message.
					 txStatus.setRollbackOnly();
					 throw new SuperRuntimeException(e.getMessage(), e);
				 }
			 }
		 });
	 }
}
