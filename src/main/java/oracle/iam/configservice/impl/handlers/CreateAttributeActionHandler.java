/*
 * Adds a new attribute to a configuration entity. For the CREATE operation, execute reads
 * entity_type and the AttributeDefinition from the orchestration parameters. It passes them to
 * AttributeActionHelper.addAttribute inside a transaction callback and stores the returned entity
 * XML under entity_xml. Each failure is logged with its own message key, wrapped in
 * SuperRuntimeException and marks the transaction rollback-only. compensate performs no undo and
 * only logs a warning, and bulk orchestrations are not processed.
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

public class CreateAttributeActionHandler implements ActionHandler {

	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		// The message names the class and the process and event ids; process 12 and event 34 end
		// the text with "compensate - 12.34".
		ConfigLog.LOGGER.log(Level.WARNING, this.getClass().getName() + ": compensate - " + processId + "." + eventId);		
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {
	}

	@Override
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		return false;
	}

	@Override
	public ContextAware execute(long processId, long eventId,
			final Orchestration orchestration) {

		// Get the OIM TX Manager
		OIMTransactionManager txMgr = Platform.getOIMTransactionManager();
		// Propagation behavior 4 (not supported)
		txMgr.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);

		// The NOT_SUPPORTED propagation set just above governs this call, so the callback runs
		// outside any transaction.
		return txMgr.execute(new OIMTransactionCallback<ContextAware>() {
			@Override
			public ContextAware process(TransactionStatus txStatus)
					throws Throwable {
				
				
				try {
					// Get the operation and parameters from the orchestration
					// object
					String operation = orchestration.getOperation();
					HashMap<String, Serializable> contextParams = orchestration.getParameters();
					
					String configEntityType = (String) contextParams.get("entity_type");

					// The definition must be stored as an AttributeDefinition or be absent;
					// another type raises ClassCastException, which the outer catch handles like
					// any other failure.
					AttributeDefinition ad = (AttributeDefinition) contextParams.get("attribute_definition");	
						
					// Perform the respective action based on the action
					// specified in the operation
					if (Constants.AttributeOperation.CREATE.getValue().equals(operation)) {
						// operation is passed to equals rather than dereferenced, so a null
						// operation skips the create and the callback returns null.
						try {
							AttributeActionHelper helper = new AttributeActionHelper();
							String entityXML = helper.addAttribute(Constants.Entity.valueOf(configEntityType), ad);	
							contextParams.put("entity_xml", entityXML);
							
						} catch (NoSuchEntityException e) {
							// An unknown entity logs IAM-3020000 with the entity type, a failed
							// creation logs IAM-3020016 with the exception, and any other
							// ConfigManagerException is logged using its own message text.
							ConfigLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "execute", "IAM-3020000", new Object[] {configEntityType});
							throw new SuperRuntimeException(e.getMessage(), e);
						} catch (AttributeCreateException e) {
							ConfigLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "execute", "IAM-3020016", e);
							throw new SuperRuntimeException(e.getMessage(), e);
						
						} catch (ConfigManagerException e) {
							ConfigLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "execute", e.getMessage(), e);
							throw new SuperRuntimeException(e.getMessage(), e);
						}
					}
				} catch (Exception e) {
					// Rollback if required and rethrow as a SuperRuntimeException
					txStatus.setRollbackOnly();
					// Every Exception raised above, the wrapped ones included, reaches this point,
					// so the transaction is marked rollback-only before the error leaves process;
					// e.getMessage() carries the inner message forward.
					throw new SuperRuntimeException(e.getMessage(), e);
				}
				
				// Processing all done, return without error
				return null;				
			}
		});		
	}

	@Override
	public BulkResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {
		// We are not handling bulk orchestrations
		return null;
	}

}
