/*
 * Builds a preview entity for a user create by copying the original entity, or starting a fresh
 * entity of the given type, and then applying each parameter as an attribute. Only the Entity
 * overload does this, and only for the "CREATE" operation. The Orchestration and Object overloads
 * return null, and the bulk overload throws.
 */
package oracle.iam.identity.usermgmt.impl.handlers.create;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.MutableEntity;
import oracle.iam.platform.kernel.vo.Orchestration;

public class CreateUserPreviewHandler
  implements EntityPreviewer
{
  public Object preview(Orchestration orchestration)
    throws PreviewFailedException
  {
    return null;
  }
  
  public MutableEntity preview(String entityType, String operation, Object original, HashMap<String, Serializable> params)
    throws PreviewFailedException
  {
    return null;
  }
  
  public MutableEntity preview(String entityType, String operation, Entity original, HashMap<String, Serializable> params)
    throws PreviewFailedException
  {
    // Any operation other than "CREATE" returns null and no entity is built.
    if (operation.equals("CREATE"))
    {
      MutableEntity entity = null;
      if (original != null) {
        entity = new MutableEntity(original);
      } else {
        entity = new MutableEntity(entityType);
      }
      // Each parameter overwrites the attribute of the same name. An empty params map returns the
      // copy unchanged.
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
