/*
 * Writes a new status for organization keys through the platform's EntityManager, either for one
 * orchestrated target or for a batch. execute wraps the target's key in a one-element array, runs
 * getBulkResult, and turns a non-success entry into an EventFailedException. getBulkResult handles
 * each key in turn and records one success or failure entry per key, so one failure does not stop
 * the rest. The nested subclasses differ only in the status they return. compensate does nothing
 * and cancel returns false.
 */
package oracle.iam.identity.orgmgmt.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.resources.LRB;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderBulkResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderStatusChangeResult;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Action of an organization's status change (DELETE, DISABLE, ENABLE), single or bulk: sets the
 * organization's status through the entity manager, one result an organization. Each operation
 * registers its subclass, which names the status; a deleted organization also loses its members and
 * the publications of entities in its scope.
 */
public abstract class OrganizationStatusActionHandler extends OrganizationActionHandler {

	/** The status that the operation sets. */
	protected abstract OrganizationManagerConstants.AttributeValue status();

	/**
	 * No parameters are read, and the class declares no fields, so nothing is configured here.
	 */
	public void initialize(HashMap<String, String> parameters) {
	}

	/**
	 * Returns the organization key as a ContextAwareString on success; otherwise it throws with
	 * message IAM-3050040, built from the operation name and the entry's error text, and passes on
	 * the entry's cause.
	 */
	public Serializable execute(long processId, long eventId, Orchestration orchestration) {
		String orgKey = orchestration.getTarget().getEntityId();
		// Reuses the bulk path with a single key, so index 0 of the result array is this
		// organization's entry.
		DataProviderResult result = getBulkResult(orchestration.getTarget().getType(), new String[] { orgKey }).getResult()[0];
		// getBulkResult catches exceptions per key, so a failure reaches this point as a FAILURE
		// status rather than as a thrown exception.
		if (result.getStatus() != DataProviderResult.Status.SUCCESS) {
			throw new EventFailedException(processId, LRB.DEFAULT.getString("IAM-3050040",
					new Object[] { orchestration.getOperation(), result.getError() }), result.getCause());
		}
		return new ContextAwareString(orgKey);
	}

	@Override
	protected DataProviderBulkResult getBulkResult(String entityType, String[] entityIds) {
		EntityManager entityManager = Platform.getService(EntityManager.class);
		// The overall status is set to SUCCESS here; each key's own outcome is carried by its
		// entry, not by this status.
		DataProviderBulkResult bulk = new DataProviderBulkResult(DataProviderResult.Status.SUCCESS);
		// Keys are handled in array order; an empty array yields a bulk result with no entries,
		// and a duplicate key is modified and reported again.
		for (String orgKey : entityIds) {
			DataProviderStatusChangeResult result;
			try {
				HashMap<String, Object> attrs = new HashMap<String, Object>();
				// The map holds one entry: the status attribute's id mapped to the id of the
				// status that the subclass returns.
				attrs.put(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId(), status().getId());
				entityManager.modifyEntity(entityType, orgKey, attrs);
				// Only Delete reaches these removals, and they run after the status write, so if
				// one of them throws, the write has already been issued while the key is still
				// reported as FAILURE.
				if (status() == OrganizationManagerConstants.AttributeValue.ORG_STATUS_DELETED) {
					OrgMgrUtil.removeUserMembershipsForOrg(orgKey);
					OrgMgrUtil.removeEntityPublicationsForOrg(orgKey);
				}
				result = new DataProviderStatusChangeResult(DataProviderResult.Status.SUCCESS);
			} catch (Exception e) {
				// Any exception, including one from the two removals, becomes a FAILURE entry with
				// the exception's message and cause, and the loop goes on to the next key.
				result = new DataProviderStatusChangeResult(DataProviderResult.Status.FAILURE);
				result.setError(e.getMessage());
				result.setCause(e);
			}
			// The id is set on both paths, so every entry can be matched to its key.
			result.setId(orgKey);
			bulk.add(result);
		}
		return bulk;
	}

	/**
	 * Empty: no undo is attempted for a status already written.
	 */
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
	}

	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		// Returns false for every call.
		return false;
	}

	/**
	 * Returns the deleted status, which is the only status that triggers the membership and
	 * publication removals in getBulkResult.
	 */
	public static class Delete extends OrganizationStatusActionHandler {
		protected OrganizationManagerConstants.AttributeValue status() {
			return OrganizationManagerConstants.AttributeValue.ORG_STATUS_DELETED;
		}
	}

	public static class Disable extends OrganizationStatusActionHandler {
		protected OrganizationManagerConstants.AttributeValue status() {
			return OrganizationManagerConstants.AttributeValue.ORG_STATUS_DISABLED;
		}
	}

	/**
	 * Returns the active status.
	 */
	public static class Enable extends OrganizationStatusActionHandler {
		protected OrganizationManagerConstants.AttributeValue status() {
			return OrganizationManagerConstants.AttributeValue.ORG_STATUS_ACTIVE;
		}
	}
}
