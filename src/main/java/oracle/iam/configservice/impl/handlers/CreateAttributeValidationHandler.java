/*
 * Checks an attribute definition before it is created. For CREATE_ATTRIBUTE, validate takes
 * entity_type and attribute_definition from the orchestration parameters. It runs
 * UserConfigurationUtil.fixValues on the definition and then validateCreateAttribute for that
 * entity type. A failure from these utilities is rethrown as the kernel's
 * ValidationFailedException; other operations and bulk orchestrations are not checked.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.AttributeValidationFailedException;
import oracle.iam.configservice.utils.UserConfigurationUtil;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

public class CreateAttributeValidationHandler implements ValidationHandler {

	@Override
	public void initialize(HashMap<String, String> args) {
	}

	@Override
	public void validate(long processId, long eventId, Orchestration orchestration)
			throws ValidationException,
			ValidationFailedException {

		String operation = orchestration.getOperation();
		HashMap<String, Serializable> contextParams = orchestration.getParameters();
		
		String configEntityType = (String) contextParams.get("entity_type");
		AttributeDefinition ad = (AttributeDefinition) contextParams.get("attribute_definition");		
		
		// fixValues runs first so validateCreateAttribute sees the definition as fixValues leaves
		// it; ad is the same object the parameter map holds, so any change to it stays visible to
		// later handlers.
		try {
			// Perform the validation based on the type of operation
			if (operation.equals("CREATE_ATTRIBUTE")) {
				// Fix the values
				UserConfigurationUtil.fixValues(ad);
				// Validate
				UserConfigurationUtil.validateCreateAttribute(Constants.Entity.valueOf(configEntityType), ad);
			}			
		} catch (AttributeValidationFailedException e) {
			// Only AttributeValidationFailedException is converted here; any other exception from
			// the utilities propagates unchanged.
			throw new ValidationFailedException(e);
		} 
		
	}

	@Override
	public void validate(long processId, long eventId, BulkOrchestration orchestration)
			throws ValidationException,
			ValidationFailedException {
	}

}
