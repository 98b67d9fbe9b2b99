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

/**
 * 
 * This handler creates a shadow/preview of a parent or un-submitted entity.
 *
 */
public class DeleteAttributePreviewHandler implements EntityPreviewer {

	/**
	 *  @see oracle.iam.platform.kernel.spi.EntityPreviewer#preview(oracle.iam.platform.kernel.vo.BulkOrchestration)
	 */
	@Override
	public Object preview(BulkOrchestration orchestration)
			throws PreviewFailedException {
		//bulk orchestration not supported
		return null;
	}

	/**
	 * 
	 *  @see oracle.iam.platform.kernel.spi.EntityPreviewer#preview(oracle.iam.platform.kernel.vo.Orchestration)
	 */
	@Override
	public Object preview(Orchestration orchestration)
			throws PreviewFailedException {
		OrchestrationTarget target = orchestration.getTarget();
		String entityType = target.getType();
		String operation = orchestration.getOperation();
		Object orgEntity = target.getExisting();

		HashMap<String, Serializable> params = orchestration.getParameters();

		// The cast selects the Entity overload at compile time. Without it, the Object overload
		// would run and always return null. A non-Entity existing object throws
		// ClassCastException.
		return preview(entityType, operation, (Entity) orgEntity, params);
	}

	/**
	 * 
	 * @see oracle.iam.platform.kernel.spi.EntityPreviewer#preview(java.lang.String, java.lang.String, java.lang.Object, java.util.HashMap)
	 */
	@Override
	public MutableEntity preview(String entityType, String operation,
			Object original, HashMap<String, Serializable> params) throws PreviewFailedException {
		//orchestrated object is of a different type, hence ignore it.
		return null;
	}

	/**
	 * Preview delete attribute operation.
	 *  
	 * Obtain the original existing/pre-operation object, if any, 
	 *  and copy the parameters onto it.
	 * Else create a new shadow object.
	 *  
	 *  @param entityType 	- Entity type this preview is triggered for.
	 *  @param operation 	- Operation to be performed.
	 *  @param original 	- Original/pre-operation object passed in during orchestration.
	 *  @param params 		- Object and Object items to added/updated.
	 *  
	 *  @return shadow entity for attribute operation
	 *  
	 *  @see oracle.iam.platform.kernel.spi.EntityPreviewer#preview(java.lang.String, java.lang.String, oracle.iam.platform.entitymgr.vo.Entity, java.util.HashMap)
	 */
	public MutableEntity preview(String entityType, String operation,
			Entity original, HashMap<String, Serializable> params) throws PreviewFailedException {
		
		// The constant is on the left, so a null operation returns null instead of throwing. Only
		// the delete operation gets a shadow.
		if (Constants.AttributeOperation.DELETE.getValue().equals(operation)) {
			MutableEntity entity = null;
			if (original != null) {
				// Copying the existing entity keeps its current attributes. Parameters below
				// overwrite any with the same name.
				entity = new MutableEntity(original);
			} else {
				entity = new MutableEntity(entityType);
			}
			// Every parameter becomes a shadow attribute, including "attribute_name" and
			// "entity_type". Null or empty params leave the shadow as constructed.
			if (params != null && params.size() > 0) {
				for (String attrName : params.keySet()) {
					entity.setAttribute(attrName, params.get(attrName));
				}
			}
			return entity;
		}
		return null;
	}

	/**
	 * @see oracle.iam.platform.kernel.spi.EntityPreviewer#initialize(java.util.HashMap)
	 */
	@Override
	public void initialize(HashMap<String, String> parameters) {

	}
}
