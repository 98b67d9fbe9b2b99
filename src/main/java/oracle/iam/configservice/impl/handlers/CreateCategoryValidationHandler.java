/*
 * Rejects a CREATE_CATEGORY orchestration when the target entity type already has a category with
 * the requested name, so the check runs before the action step. Only the single-item validate does
 * any work; the bulk variant and initialize are empty.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.api.DataSource;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.DuplicateCategoryException;
import oracle.iam.configservice.impl.DAOFactory;
import oracle.iam.configservice.resources.LRB;
import oracle.iam.configservice.vo.CategoryDefinition;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Validation handler validates create category operations.
 */
public class CreateCategoryValidationHandler implements ValidationHandler {

	/**
	 * Default constructor
	 */
	public CreateCategoryValidationHandler() {
		super();
	}
	
	/**
	 * @see oracle.iam.platform.kernel.spi.ValidationHandler#validate(long, long, oracle.iam.platform.kernel.vo.BulkOrchestration)
	 */
	public void validate(long processid, long eventid,
			BulkOrchestration orchestration) throws ValidationException,
			ValidationFailedException {
		//bulk orchestration not supported
	}

	/**
	 * @see oracle.iam.platform.kernel.spi.ValidationHandler#initialize(java.util.HashMap)
	 */
	public void initialize(HashMap<String, String> args) {
	}

	/**
	 * @see oracle.iam.platform.kernel.spi.ValidationHandler#validate(long, long, oracle.iam.platform.kernel.vo.Orchestration)
	 */	
	public void validate(long processid, long eventid,
			final Orchestration orchestration) throws ValidationException,
			ValidationFailedException {
		String operation = orchestration.getOperation();
		HashMap<String, Serializable> contextParams = orchestration.getParameters();
		// Both parameters are read and cast before the operation is checked. For any operation,
		// entity_type must therefore be a String and category_definition a CategoryDefinition
		// whenever they are present.
		String configEntityType = (String) contextParams.get("entity_type");
		CategoryDefinition cd = (CategoryDefinition) contextParams.get("category_definition");
		if (operation.equals("CREATE_CATEGORY")) {
			try {
				DAOFactory factory = DAOFactory.getFactory();
				DataSource ds = factory.createDAO();
				// reject a category name that already exists for this entity
				if ( ds.getCategory(Constants.Entity.valueOf(configEntityType), cd.getName()) != null) {							
					String code = "IAM-3020019";
					String[] data = {cd.getName()};
					// The message is the LRB text for the code with the category name filled in.
					// The code and data are also set on the exception, so callers can read them
					// without parsing the message.
					DuplicateCategoryException dce = new DuplicateCategoryException(LRB.DEFAULT.getString(code, data));
					dce.setErrorCode(code);
					dce.setErrorData(data);
					throw dce;
				}
			} catch (ConfigManagerException e) {
				// Errors from the factory, the DAO or the lookup surface as a
				// ValidationFailedException that wraps the original cause.
				throw new ValidationFailedException(e);
			}			
		} 	
	}	
}
