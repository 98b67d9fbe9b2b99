/*
 * Undoes a configuration attribute change after its orchestration event fails. execute reads the
 * operation, entity_type and the attribute definitions from the orchestration parameters, then
 * runs the reverse DataSource call inside a transaction callback. A CREATE is undone by deleting
 * the attribute by name. A MODIFY is undone by writing back the definition stored under
 * attribute_definition_original, and a DELETE by adding the stored definition again. Every path,
 * including an unmatched operation and the bulk variant, reports COMPENSATE.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.api.DataSource;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.impl.DAOFactory;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.FailedHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.FailedEventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.SuperRuntimeException;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

public class ConfigManagementFailedHandler implements FailedHandler,
		ConditionalEventHandler {

	@Override
	public boolean cancel(long processId, long eventId) {
		return false;
	}

	@Override
	public FailedEventResult execute(long processId, long eventId,
			Orchestration orchestration) {
		String operation = orchestration.getOperation();

		// The propagation setting is applied to the manager before execute runs the callbacks
		// below; under Spring's NOT_SUPPORTED rule each callback runs without a transaction,
		// suspending any current one.
		OIMTransactionManager txMgr = Platform.getOIMTransactionManager();
		// Propagation behavior 4 (not supported)
		txMgr.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);

		// Get a DAOFactory
		DAOFactory factory = DAOFactory.getFactory();

		// Create a DAO
		final DataSource ds = factory.createDAO();

		// contextParams, ds, configEntityType and ad are final so the anonymous callbacks below
		// can capture them.
		final HashMap<String, Serializable> contextParams = orchestration
				.getParameters();
		final String configEntityType = (String) contextParams
				.get("entity_type");

		final AttributeDefinition ad = (AttributeDefinition) contextParams
				.get("attribute_definition");

		// At most one of the three branches runs; an operation matching none goes straight to the
		// COMPENSATE result without any DataSource call.
		if (Constants.AttributeOperation.CREATE.getValue().equals(operation)) {

			txMgr.execute(new OIMTransactionCallbackWithoutResult() {
				@Override
				public void processWithoutResult(TransactionStatus txStatus)
						throws Throwable {
					// Here ad is the definition the failed CREATE added, so only its name is
					// needed to remove it again.
					try {
						// Remove the created attribute from user configuration
						ds.deleteAttribute(
								Constants.Entity.valueOf(configEntityType),
								ad.getName());
					} catch (ConfigManagerException e) {
						// Rollback and rethrow the exception
						txStatus.setRollbackOnly();
						// The status is marked rollback-only before the wrapped error leaves the
						// callback; the other two branches repeat this pattern.
						throw new SuperRuntimeException(e.getMessage(), e);
					}
				}
			});

		} else if (Constants.AttributeOperation.MODIFY.getValue().equals(
				operation)) {

			txMgr.execute(new OIMTransactionCallbackWithoutResult() {
				@Override
				public void processWithoutResult(TransactionStatus txStatus)
						throws Throwable {
					// The local ad declared here shadows the outer one, so the revert writes the
					// pre-change definition from attribute_definition_original rather than the
					// modified one under attribute_definition.
					try {
						// Revert the attribute to its original form
						AttributeDefinition ad = (AttributeDefinition) contextParams
								.get("attribute_definition_original");

						ds.updateAttribute(
								Constants.Entity.valueOf(configEntityType), ad,
								false);

					} catch (ConfigManagerException e) {
						// Rollback and rethrow the exception
						txStatus.setRollbackOnly();
						throw new SuperRuntimeException(e.getMessage(), e);
					}
				}
			});

		} else if (Constants.AttributeOperation.DELETE.getValue().equals(
				operation)) {

			txMgr.execute(new OIMTransactionCallbackWithoutResult() {
				@Override
				public void processWithoutResult(TransactionStatus txStatus)
						throws Throwable {
					// The DELETE path reuses the outer ad, so attribute_definition must still hold
					// the full deleted definition for addAttribute to rebuild it.
					try {
						// Re-create the attribute in user configuration
						ds.addAttribute(
								Constants.Entity.valueOf(configEntityType), ad,
								false);

					} catch (ConfigManagerException e) {
						// Rollback and rethrow the exception
						txStatus.setRollbackOnly();
						throw new SuperRuntimeException(e.getMessage(), e);
					}
				}
			});
		}
		// Returned whichever branch ran, or when none did.
		return new FailedEventResult(FailedEventResult.Response.COMPENSATE);
	}

	@Override
	public FailedEventResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {
		// Bulk failures are answered with COMPENSATE without any undo work.
		return new FailedEventResult(FailedEventResult.Response.COMPENSATE);
	}

	@Override
	public boolean isApplicable(AbstractGenericOrchestration orchestration) {
		// Returns true for every orchestration, so the condition never excludes this handler.
		return true;
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {
	}

}
