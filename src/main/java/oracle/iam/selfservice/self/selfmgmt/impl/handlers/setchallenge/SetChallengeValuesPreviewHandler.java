/*
 * Builds a preview entity for the SELFSETCHALLENGE process by copying every initial-data attribute
 * onto either the supplied entity or a new one of the given type. The orchestration and Object
 * overloads return null, and the bulk overload throws.
 */
package oracle.iam.selfservice.self.selfmgmt.impl.handlers.setchallenge;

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

public class SetChallengeValuesPreviewHandler implements EntityPreviewer {

	public void initialize(HashMap<String, String> config) {
	}

	@Override
	public Object preview(Orchestration orchestration) throws PreviewFailedException {
		return null;
	}

	@Override
	public MutableEntity preview(String entityType, String process, Object previewData,
			HashMap<String, Serializable> initialData) throws PreviewFailedException {
		return null;
	}

	@Override
	public MutableEntity preview(String entityType, String process, Entity previewData,
			HashMap<String, Serializable> initialData) throws PreviewFailedException {
		SetChallengeLog.LOGGER.log(Level.FINE, "*****SetChallengeValuesPreviewHandler*****");
		// The match is exact and case-sensitive, and process must not be null because equals is
		// called on it.
		if (process.equals("SELFSETCHALLENGE")) {
			MutableEntity entity = null;
			if (previewData != null)
				entity = new MutableEntity(previewData);
			else
				entity = new MutableEntity(entityType);
			// Each initial-data entry replaces any attribute of the same name taken from
			// previewData, so initial values win. initialData must not be null.
			for (String attrName : initialData.keySet())
				entity.setAttribute(attrName, initialData.get(attrName));
			return entity;
		}
		return null;
	}

	@Override
	public Object preview(BulkOrchestration orchestration) throws PreviewFailedException {
		throw new RuntimeException("method not implemented");
	}

}
