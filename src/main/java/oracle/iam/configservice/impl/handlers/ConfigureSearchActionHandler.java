/*
 * Applies a new search layout for a configuration entity. execute pulls entity_type and three
 * attribute-name lists out of the orchestration parameters. For CONFIGURE_SEARCH_ATTRIBUTES it
 * passes them to DataSource.setSearchAttributes inside a transaction callback. The returned entity
 * XML is stored in the parameter map under entity_xml, and the action itself returns null.
 * Failures are logged, wrapped in SuperRuntimeException and mark the transaction rollback-only;
 * compensate and cancel do no work, and bulk execution returns null.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.api.DataSource;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.impl.DAOFactory;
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

public class ConfigureSearchActionHandler implements ActionHandler {

	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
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

		// The propagation is set just before this call so it governs this callback; NOT_SUPPORTED
		// runs it outside any transaction.
		return txMgr.execute(new OIMTransactionCallback<ContextAware>() {
			@Override
			public ContextAware process(TransactionStatus txStatus)
					throws Throwable {
				try {
					// Get the operation and parameters from the orchestration
					// object
					String operation = orchestration.getOperation();
					// operation is dereferenced by equals below, so a null operation raises
					// NullPointerException inside the try and is handled by the outer catch.
					Map<String, Serializable> contextParams = orchestration
							.getParameters();

					// configEntityType must name a Constants.Entity constant for the valueOf call
					// below.
					String configEntityType = (String) contextParams.get("entity_type");

					// These casts need each list stored as an ArrayList or absent; another List
					// type raises ClassCastException, which the outer catch turns into a rollback.
					List<String> simpleSearchAttrs = (ArrayList<String>) contextParams.get("simple_search_attrs");
					List<String> advancedSearchAttrs = (ArrayList<String>) contextParams.get("advanced_search_attrs");
					List<String> searchResultsAttrs = (ArrayList<String>) contextParams.get("search_results_attrs");

					// Perform the respective action based on the action
					// specified in the operation
					if (operation.equals("CONFIGURE_SEARCH_ATTRIBUTES")) {

						// Get a DAOFactory
						DAOFactory factory = DAOFactory.getFactory();

						// Create a DAO
						DataSource ds = factory.createDAO();

						// Reached only for CONFIGURE_SEARCH_ATTRIBUTES; any other operation name
						// skips the DAO and falls through to return null.
						try {
							String entityXML = ds.setSearchAttributes(Constants.Entity.valueOf(configEntityType), simpleSearchAttrs, advancedSearchAttrs, searchResultsAttrs);
							contextParams.put("entity_xml", entityXML);
							
						} catch (NoSuchEntityException e) {
							// An unknown entity is logged under message key IAM-3020000 with the
							// entity type as its argument; other DAO failures are logged under
							// IAM-3020020 with the exception.
							ConfigLog.LOGGER.logp(Level.SEVERE, getClass().getName(), "execute", "IAM-3020000",	new Object[] { configEntityType });
							throw new SuperRuntimeException(e);
						} catch (ConfigManagerException e) {
							ConfigLog.LOGGER.logp(Level.SEVERE, getClass().getName(), "execute", "IAM-3020020",	e);
							throw new SuperRuntimeException(e);
						}
					}

				} catch (Exception e) {
					// Rollback if required and rethrow as a SuperRuntimeException
					txStatus.setRollbackOnly();
					// Any Exception from the block above, the wrapped DAO errors included, ends
					// here, so the status is marked rollback-only before the error leaves process.
					throw new SuperRuntimeException(e);
				}

				return null;
			}
		});
		
	}

	@Override
	public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		// Bulk orchestrations get no processing and a null result.
		return null;
	}

}
