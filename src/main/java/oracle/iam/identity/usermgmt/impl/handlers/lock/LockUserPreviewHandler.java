/*
 * Builds a preview of a LOCK on a user entity. Only the Entity-based overload builds anything: it
 * starts from the given entity, or from an empty entity of the type when none is given, and sets
 * each parameter as an attribute on it. Every other overload, and any operation other than LOCK,
 * returns null.
 */
package oracle.iam.identity.usermgmt.impl.handlers.lock;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.MutableEntity;
import oracle.iam.platform.kernel.vo.Orchestration;

public class LockUserPreviewHandler implements EntityPreviewer {

	@Override
	public Object preview(Orchestration paramOrchestration)	throws PreviewFailedException 
	{
		return null;
	}

	@Override
	public MutableEntity preview(String entityType, String operation, Object paramObject,HashMap<String, Serializable> params) throws PreviewFailedException 
	{
		return null;
	}

	@Override
	public MutableEntity preview(String entityType, String operation,Entity paramEntity, HashMap<String, Serializable> params)	throws PreviewFailedException 
	{
		if(operation.equals("LOCK")) 
		{
			
			MutableEntity entity = null;
			if (paramEntity != null) {
				entity = new MutableEntity(paramEntity);
			} else {
				entity = new MutableEntity(entityType);
			}

			// A parameter named like an existing attribute overrides it; null or empty params
			// leave the entity as built.
			if (params != null && params.size() > 0) {
				for (String attrName : params.keySet()) {

						entity.setAttribute(attrName, params
								.get(attrName));
				}
			}
			

			return entity;
		} // end if
		
		return null;
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {}

	@Override
	public Object preview(BulkOrchestration bulkOrchestration)throws PreviewFailedException 
	{
		return null;
	}

}
