/*
 * Previews the entity that the expired password operation would produce. For SELFEXPIREDPWD it
 * copies the original entity, or starts an empty one of the given type, and overlays every
 * parameter as an attribute. The orchestration and object overloads return null, and the bulk
 * overload throws.
 */
package oracle.iam.selfservice.self.selfmgmt.impl.handlers.expiredpwd;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.MutableEntity;
import oracle.iam.platform.kernel.vo.Orchestration;

public class ExpiredPasswordPreviewHandler implements EntityPreviewer {

	@Override
	public void initialize(final HashMap<String, String> arg0) {
		// Deliberately empty
	}

	@Override
	public Object preview(final Orchestration orchestration) throws PreviewFailedException {
		// Deliberately empty
		return null;
	}

	@Override
	public MutableEntity preview(final String entityType, final String operation, final Object original, final HashMap<String, Serializable> params)
																								throws PreviewFailedException {
		// Deliberately empty
		return null;
	}

	@Override
	public MutableEntity preview(final String entityType,final String operation, final Entity original, final HashMap<String, Serializable> params)
																							throws PreviewFailedException {
		ExpiredPasswordLogger.LOGGER.log(Level.FINE,"*****ExpiredPasswordPreviewHandler*****");
		// Case-sensitive, unlike the action handler's operation check; other operations yield
		// null.
		if (operation.equals("SELFEXPIREDPWD")) {
    		MutableEntity entity = null;
    		if (original != null) {
        		entity = new MutableEntity(original);
    		}
    		else {
        		entity = new MutableEntity(entityType);
    		}
    		// Parameter values overwrite attributes of the same name copied from the original.
    		for (String attrName : params.keySet()) {
        		entity.setAttribute(attrName, params.get(attrName));
    		}
    		return entity;
		}
        return null;
	}

    @Override
    public Object preview(final BulkOrchestration orchestration) throws PreviewFailedException {
        // Bulk preview is unsupported; callers get a RuntimeException.
        throw new RuntimeException("method not implemented");
    }
}
