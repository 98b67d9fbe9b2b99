/*
 * Builds a preview of the entity a modify-attribute request would produce: the target's existing
 * entity, or a new one of the target type, with every orchestration parameter copied onto it as an
 * attribute. Any other operation gives null, as do the bulk and Object-typed variants.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.configservice.api.Constants;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.MutableEntity;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class ModifyAttributePreviewHandler implements EntityPreviewer {
	public Object preview(Orchestration orchestration) throws PreviewFailedException {
		OrchestrationTarget target = orchestration.getTarget();
		String entityType = target.getType();
		String operation = orchestration.getOperation();
		Object orgEntity = target.getExisting();
		HashMap<String, Serializable> params = orchestration.getParameters();
		// The cast selects the Entity overload rather than the Object one that returns null. A
		// non-Entity existing value throws ClassCastException, while null passes through and leads
		// to a new entity.
		return preview(entityType, operation, (Entity) orgEntity, params);
	}

	public MutableEntity preview(String entityType, String operation, Object original, HashMap<String, Serializable> params) throws PreviewFailedException {
		return null;
	}

	public MutableEntity preview(String entityType, String operation, Entity original, HashMap<String, Serializable> params) throws PreviewFailedException {
		if (Constants.AttributeOperation.MODIFY.getValue().equals(operation)) {
			MutableEntity entity = null;
			if (original != null) {
				entity = new MutableEntity(original);
			} else {
				entity = new MutableEntity(entityType);
			}
			if ((params != null) && (params.size() > 0)) {
				// Keys are copied verbatim, so for params {entity_type, attribute_definition} the
				// entity gains exactly those two attributes.
				for (String attrName : params.keySet()) {
					entity.setAttribute(attrName, params.get(attrName));
				}
			}
			return entity;
		}
		return null;
	}

	public void initialize(HashMap<String, String> parameters) {
	}

	public Object preview(BulkOrchestration orchestration) throws PreviewFailedException {
		return null;
	}
}
