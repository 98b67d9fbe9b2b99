/*
 * Validates a modify-attribute request before it runs. For operation MODIFY_ATTRIBUTE it lets
 * UserConfigurationUtil adjust the AttributeDefinition from the parameters, then checks it as an
 * update for the named entity type, turning either checked failure into ValidationFailedException
 * with the same message. Other operations and bulk requests pass without checks.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.AttributeValidationFailedException;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.utils.UserConfigurationUtil;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

public class ModifyAttributeValidationHandler implements ValidationHandler {
	public void validate(long processid, long eventid, Orchestration orchestration) throws ValidationException, ValidationFailedException {
		String operation = orchestration.getOperation();
		HashMap<String, Serializable> contextParams = orchestration.getParameters();
		String configEntityType = (String) contextParams.get("entity_type");
		AttributeDefinition ad = (AttributeDefinition) contextParams.get("attribute_definition");

		// A null operation throws NullPointerException here.
		if (operation.equals("MODIFY_ATTRIBUTE")) {
			// This runs before validateUpdate, so the check sees whatever fixValues changes in ad.
			UserConfigurationUtil.fixValues(ad);
			try {
				// An unknown or missing entity_type makes valueOf throw an unchecked exception,
				// which leaves this method unconverted.
				UserConfigurationUtil.validateUpdate(Constants.Entity.valueOf(configEntityType), ad);
			} catch (AttributeValidationFailedException avfe) {
				throw new ValidationFailedException(avfe.getMessage(), avfe);
			} catch (ConfigManagerException e) {
				throw new ValidationFailedException(e.getMessage(), e);
			}
		}
	}

	public void initialize(HashMap<String, String> args) {
	}

	public void validate(long processId, long eventId, BulkOrchestration orchestration) throws ValidationException, ValidationFailedException {
	}
}
