/*
 * Previews an update-category request as an entity: a copy of the target's existing entity, or a
 * new one of the target type, with each orchestration parameter set as an attribute of the same
 * name. Other operations give null, as do the Object-typed overload and bulk requests.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.MutableEntity;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class UpdateCategoryPreviewHandler implements EntityPreviewer {
	public Object preview(Orchestration orchestration) throws PreviewFailedException {
		OrchestrationTarget target = orchestration.getTarget();
		String entityType = target.getType();
		String operation = orchestration.getOperation();
		Object orgEntity = target.getExisting();
		HashMap<String, Serializable> params = orchestration.getParameters();
		// Casting to Entity picks the overload below, not the Object one that returns null. A
		// non-Entity existing value throws ClassCastException.
		return preview(entityType, operation, (Entity) orgEntity, params);
	}

	public MutableEntity preview(String entityType, String operation, Object original, HashMap<String, Serializable> params) throws PreviewFailedException {
		return null;
	}

	public MutableEntity preview(String entityType, String operation, Entity original, HashMap<String, Serializable> params) throws PreviewFailedException {
		// A null operation throws NullPointerException here rather than returning null.
		if (operation.equals("UPDATE_CATEGORY")) {
			MutableEntity entity = null;
			if (original != null) {
				entity = new MutableEntity(original);
			} else {
				entity = new MutableEntity(entityType);
			}
			if ((params != null) && (params.size() > 0)) {
				for (String attrName : params.keySet()) {
					// Every key is copied, including entity_type or category_definition when
					// present.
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
