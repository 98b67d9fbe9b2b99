/*
 * Builds a preview of an entity for search configuration. The orchestration entry point casts the
 * target's existing object to Entity and hands it to the Entity overload. For
 * CONFIGURE_SEARCH_ATTRIBUTES, that overload wraps the entity, or starts a new one of the target
 * type when there is none, and copies every orchestration parameter onto it as an attribute. Other
 * operations, the Object overload and bulk previews return null.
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

public class ConfigureSearchPreviewHandler implements EntityPreviewer {

	@Override
	public Object preview(Orchestration orchestration)
			throws PreviewFailedException {
		OrchestrationTarget target = orchestration.getTarget();
		String entityType = target.getType();
		String operation = orchestration.getOperation();
		Object orgEntity = target.getExisting();
		HashMap<String, Serializable> params = orchestration.getParameters();
		// The cast makes Java pick the Entity overload rather than the Object one, which always
		// returns null; a null existing object passes the cast and leads to a new entity.
		return this.preview(entityType, operation, (Entity)orgEntity, params);
	}

	@Override
	public MutableEntity preview(String entityType, String operation, Object original,
			HashMap<String, Serializable> params) throws PreviewFailedException {
		return null;
	}

	public MutableEntity preview(String entityType, String operation,
			Entity original, HashMap<String, Serializable> params)
			throws PreviewFailedException {
		if (operation.equals("CONFIGURE_SEARCH_ATTRIBUTES")) {
			MutableEntity entity = null;
			if (original != null) {
				entity = new MutableEntity(original);
			} else { // Create
				entity = new MutableEntity(entityType);
			}
			if (params != null && params.size() > 0) {
				// Every key is copied, so params holding entity_type and simple_search_attrs give
				// the preview exactly those two attributes.
				for (String attrName : params.keySet()) {
					entity.setAttribute(attrName, params.get(attrName));
				}
			}
			return entity;
		} else {
			return null;
		}
	}
	
	@Override
	public void initialize(HashMap<String, String> parameters) {
	}

	/*
	 * BULK MODE METHODS NOT USED
	 */
	
	@Override
	public Object preview(BulkOrchestration orchestration)
			throws PreviewFailedException {
		return null;
	}

}
