/*
 * Previews a modify by applying submitted parameters onto a copy of an entity. Only the overload
 * taking an Entity builds a result; the other preview methods return null.
 */
package oracle.iam.identity.usermgmt.impl.handlers.modify;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.MutableEntity;
import oracle.iam.platform.kernel.vo.Orchestration;

public class ModifyUserPreviewHandler implements EntityPreviewer {

	/* (non-Javadoc)
	 * @see oracle.iam.platform.kernel.spi.EntityPreviewer#preview(oracle.iam.platform.kernel.vo.Orchestration)
	 */
	@Override
	public Object preview(Orchestration orchestration) throws PreviewFailedException {
		
		return null;
		
	}
	

	/* (non-Javadoc)
	 * @see oracle.iam.platform.kernel.spi.EntityPreviewer#preview(java.lang.String, java.lang.String, java.lang.Object, java.util.HashMap)
	 */
	@Override
	public MutableEntity preview(String entityType, String operation,
			Object original, HashMap<String, Serializable> params)
			throws PreviewFailedException {
		
		return null;
		
	}

	
	/**
	 * For operation "MODIFY", matched with case, it copies original, or starts an empty entity of
	 * entityType when original is null, then sets each parameter as an attribute so submitted
	 * values win. Other operations return null. Java picks this overload over the Object one only
	 * when the argument's static type is Entity.
	 */
	public MutableEntity preview(String entityType, String operation,
            Entity original, HashMap<String, Serializable> params)
		    throws PreviewFailedException {
		if(operation.equals("MODIFY")){
		      // Return modified entity
			MutableEntity entity = null;
			if(original!=null){
			    entity = new MutableEntity(original);
			}else{
				entity = new MutableEntity(entityType);
			}
			for(String attrName : params.keySet()){
				entity.setAttribute(attrName, params.get(attrName));
			}     
			return entity;	
		}
		
		return null;
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {
		
	}
	
	@Override
	public Object preview(BulkOrchestration orchestration) throws PreviewFailedException {
		
		return null;
	}

}
