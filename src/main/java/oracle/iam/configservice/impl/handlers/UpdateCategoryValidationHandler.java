/*
 * Checks, for operation UPDATE_CATEGORY, that the category named in the CategoryDefinition
 * parameter already exists for the entity type named by entity_type. It looks the category up
 * through a DataSource from DAOFactory. A ConfigManagerException from the lookup becomes
 * ValidationFailedException, and other operations and bulk requests are accepted without checks.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.api.DataSource;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchCategoryException;
import oracle.iam.configservice.impl.DAOFactory;
import oracle.iam.configservice.resources.LRB;
import oracle.iam.configservice.vo.CategoryDefinition;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class UpdateCategoryValidationHandler implements ValidationHandler {
	public void validate(long processid, long eventid, Orchestration orchestration) throws ValidationException, ValidationFailedException {
		OrchestrationTarget target = orchestration.getTarget();
		String operation = orchestration.getOperation();
		String entityType = target.getType();
		String childEntityKey = target.getEntityId();
		HashMap<String, Serializable> contextParams = orchestration.getParameters();
		String configEntityType = (String) contextParams.get("entity_type");
		CategoryDefinition cd = (CategoryDefinition) contextParams.get("category_definition");

		// the category being updated must already exist
		if (operation.equals("UPDATE_CATEGORY"))
			try {
				// The try is the whole body of the if, so no DataSource is created for other
				// operations.
				DAOFactory factory = DAOFactory.getFactory();
				DataSource ds = factory.createDAO();
				// When getCategory returns null, NoSuchCategoryException is raised with
				// LRB.DEFAULT's text for key IAM-3020022 and the category name. A null
				// category_definition throws NullPointerException at cd.getName(), and a bad
				// entity_type fails in valueOf; neither becomes ValidationFailedException.
				if (ds.getCategory(Constants.Entity.valueOf(configEntityType), cd.getName()) == null)
					throw new NoSuchCategoryException(LRB.DEFAULT.getString("IAM-3020022", new Object[] { cd.getName() }), "IAM-3020022", new Serializable[] { cd.getName() });
			} catch (ConfigManagerException e) {
				throw new ValidationFailedException(e.getMessage(), e);
			}
	}

	public void initialize(HashMap<String, String> args) {
	}

	public void validate(long processId, long eventId, BulkOrchestration orchestration) throws ValidationException, ValidationFailedException {
	}
}
