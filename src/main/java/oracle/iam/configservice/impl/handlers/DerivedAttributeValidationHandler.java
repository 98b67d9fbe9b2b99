/*
 * Checks an ADD_DERIVED_ATTRIBUTES orchestration before it runs. Every attribute named as a key of
 * the derived-attribute map must be found on the entity, and no key may appear in its own list of
 * dependencies. Only the single-item validate does any work; the bulk validate and initialize are
 * empty.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.AttributeCannotDependOnItselfException;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.impl.EntityUtil;
import oracle.iam.platform.context.ContextAwareHashMap;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Validation handler validates derived attributes and consistency checks.
 */
public class DerivedAttributeValidationHandler implements ValidationHandler {

	/**
	 * Default constructor
	 */
	public DerivedAttributeValidationHandler() {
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
	@SuppressWarnings("unchecked")
	public void validate(long processid, long eventid,
			final Orchestration orchestration) throws ValidationException,
			ValidationFailedException {

		String operation = orchestration.getOperation();
		HashMap<String, Serializable> contextParams = orchestration.getParameters();
		String configEntityType = (String) contextParams.get("entity_type");
		ContextAwareHashMap map = (ContextAwareHashMap) contextParams.get("derived_attributes");
		// The derived_attributes parameter is unwrapped before the operation check, so for any
		// operation it must be present and hold a Map of name to list.
		Map<String, List<String>> derivedAttributesMap = (Map<String, List<String>>) map.getObjectValue();
		if (operation.equals("ADD_DERIVED_ATTRIBUTES")) {
			// Keys are checked one at a time, and the first failure stops the loop; which key
			// fails first depends on the map's iteration order. Only the keys are looked up, not
			// the names in their lists.
			for (String attrName : derivedAttributesMap.keySet()) {
				try {
					// ensures the attribute exists
					new EntityUtil().getAttribute(Constants.Entity.valueOf(configEntityType), attrName);
				} catch (ConfigManagerException e) {
					// Any ConfigManagerException from the lookup becomes a
					// ValidationFailedException that wraps the original.
					throw new ValidationFailedException(e);
				}	
				List<String> attrs = derivedAttributesMap.get(attrName);
				// For example, A mapped to [B, A] is rejected with the attribute name A as data,
				// while A mapped to [B] passes this check.
				if (attrs.contains(attrName)) {
					//Derived Attribute cannot be one of its own dependencies
					throw new AttributeCannotDependOnItselfException("IAM-3022036", new String[] { attrName });	
				}
			}			
		} 	
	}
}
