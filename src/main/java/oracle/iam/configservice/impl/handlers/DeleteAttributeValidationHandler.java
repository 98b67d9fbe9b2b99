/*
 * Blocks DELETE_ATTRIBUTE orchestrations whose attribute cannot be looked up, or that name a
 * system attribute rather than a custom one. The single-item validate resolves the attribute
 * through EntityUtil and checks its custom flag. The bulk validate and initialize are empty.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.DeleteSystemAttributeException;
import oracle.iam.configservice.exception.NoSuchAttributeException;
import oracle.iam.configservice.impl.EntityUtil;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * This validation handler validates delete attribute operations.
 */
public class DeleteAttributeValidationHandler implements ValidationHandler {
	
	/**
	 * Default constructor
	 */
	public DeleteAttributeValidationHandler() {
		super();
	}
	
	/**
	 * @see oracle.iam.platform.kernel.spi.ValidationHandler#validate(long, long, oracle.iam.platform.kernel.vo.BulkOrchestration)
	 */
	@Override
	public void validate(long processid, long eventid,
			BulkOrchestration orchestration) throws ValidationException,
			ValidationFailedException {
		//bulk orchestration not supported
	}

	/**
	 * @see oracle.iam.platform.kernel.spi.ValidationHandler#initialize(java.util.HashMap)
	 */
	@Override
	public void initialize(HashMap<String, String> args) {
	}
	
	/**
	 * @see oracle.iam.platform.kernel.spi.ValidationHandler#validate(long, long, oracle.iam.platform.kernel.vo.Orchestration)
	 */	
	@Override
	public void validate(long processid, long eventid,
			final Orchestration orchestration) throws ValidationException,
			ValidationFailedException {
		String operation = orchestration.getOperation();
		@SuppressWarnings("unchecked")
		HashMap<String, Serializable> contextParams = orchestration.getParameters();
		// Both values are read for every operation; entity_type must name a Constants.Entity
		// constant exactly.
		String configEntityType = (String) contextParams.get("entity_type");
		String attrName = (String) contextParams.get("attribute_name");
		if (operation.equals("DELETE_ATTRIBUTE")) {
			// ad stays null only if getAttribute returns null without throwing. In that case the
			// system-attribute check below is skipped and validation passes.
			AttributeDefinition ad = null;
			try {
				ad = new EntityUtil().getAttribute(Constants.Entity.valueOf(configEntityType), attrName);
			} catch(NoSuchAttributeException ne) {
				// A missing attribute is rethrown as it is, and any other ConfigManagerException
				// is converted, so lookup failures of either kind reach the caller as
				// NoSuchAttributeException.
				throw ne;
			} catch (ConfigManagerException e) {
				throw new NoSuchAttributeException(e);
			}	
			// Disallow removal of system attributes
			if(ad!=null && !ad.isCustomAttribute())
				throw new DeleteSystemAttributeException("IAM-3022035", new String[] { ad.getName() });				
		} 	
	}	
}
