/*
 * Builds the preview of a role creation: the orchestration entry point pulls the target type,
 * operation, existing entity and parameters, then passes them to the Entity overload. For CREATE,
 * that overload copies every parameter onto a MutableEntity, which starts from the existing entity
 * when there is one and from the bare type otherwise. Every other operation previews as null.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.role;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.MutableEntity;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class CreateRolePreviewHandler
  implements EntityPreviewer
{
  public Object preview(Orchestration orchestration)
    throws PreviewFailedException
  {
    OrchestrationTarget target = orchestration.getTarget();
    
    String entityType = target.getType();
    String operation = orchestration.getOperation();
    Object roleEntity = target.getExisting();
    HashMap<String, Serializable> params = orchestration.getParameters();
    
    // The cast to Entity picks the Entity overload at compile time rather than the Object one,
    // which always returns null.
    return preview(entityType, operation, (Entity)roleEntity, params);
  }
  
  public MutableEntity preview(String entityType, String operation, Object original, HashMap<String, Serializable> params)
    throws PreviewFailedException
  {
    return null;
  }
  
  public MutableEntity preview(String entityType, String operation, Entity original, HashMap<String, Serializable> params)
    throws PreviewFailedException
  {
    // The comparison is case-sensitive, so "create" gets a null preview. A null operation would
    // throw here.
    if (operation.equals("CREATE"))
    {
      MutableEntity entity = null;
      if (original != null) {
        entity = new MutableEntity(original);
      } else {
        entity = new MutableEntity(entityType);
      }
      // Parameters overwrite any same-named attribute copied from the original entity.
      for (String attrName : params.keySet()) {
        entity.setAttribute(attrName, params.get(attrName));
      }
      return entity;
    }
    return null;
  }
  
  public void initialize(HashMap<String, String> parameters) {}
  
  public Object preview(BulkOrchestration orchestration)
    throws PreviewFailedException
  {
    throw new RuntimeException("method not implemented");
  }
}
