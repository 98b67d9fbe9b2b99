/*
 * Validates an organization's data for create and modify by passing the orchestration's target id
 * and parameters to the two-argument validate. That method searches for same-named organizations
 * and then resolves the parent key. Its own validation failures propagate unchanged, and any other
 * lookup exception is rewrapped, so callers only ever see ValidationFailedException.
 */
package oracle.iam.identity.orgmgmt.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.exception.NoSuchOrganizationException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Validation of an organization's CREATE and MODIFY: its name names no other organization that
 * is not deleted (IAM-3051036) and its parent, when given, is an organization that is not deleted
 * (IAM-3051037).
 */
public class OrganizationDataValidationHandler extends OrganizationValidationHandler {

	private static final String ID = OrganizationManagerConstants.AttributeName.ID_FIELD.getId();
	private static final String STATUS = OrganizationManagerConstants.AttributeName.ORG_STATUS.getId();
	private static final String DELETED = OrganizationManagerConstants.AttributeValue.ORG_STATUS_DELETED.getId();

	public void initialize(HashMap<String, String> parameters) {
	}

	public void validate(long processId, long eventId, Orchestration orchestration) throws ValidationFailedException {
		validate(orchestration.getTarget().getEntityId(), orchestration.getParameters());
	}

	@Override
	protected void validate(String orgKey, Map<String, Serializable> parameters) throws ValidationFailedException {
		// Parameters may arrive wrapped as ContextAware, so value() unwraps them before the null
		// checks. An absent name skips the duplicate check entirely.
		Object name = value(parameters.get(OrganizationManagerConstants.AttributeName.ORG_NAME.getId()));
		Object parent = value(parameters.get(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId()));
		try {
			if (name != null) {
				Set<String> retAttrs = new HashSet<String>();
				retAttrs.add(ID);
				retAttrs.add(STATUS);
				for (Entity org : OrgMgrUtil.findEntities(new SearchCriteria(OrganizationManagerConstants.AttributeName.ORG_NAME.getId(),
						name.toString(), SearchCriteria.Operator.EQUAL), retAttrs)) {
					// Skipping the organization's own key lets a modify keep its name. A match
					// with status "deleted" in any letter case is ignored, but a match with a null
					// status counts as live and fails.
					if (!org.getID().equals(orgKey) && !DELETED.equalsIgnoreCase((String) org.getAttribute(STATUS))) {
						throw OrganizationStatusValidationHandler.failure("IAM-3051036", name);
					}
				}
			}
			// An empty parent string is treated like no parent and is never looked up.
			if (parent != null && !"".equals(parent.toString())) {
				try {
					// The returned id is discarded; the call matters only for the
					// NoSuchOrganizationException it raises for an unknown key.
					Utils.getEntityId("Organization", parent.toString(), false);
					if (DELETED.equalsIgnoreCase(getStatus(parent.toString()))) {
						throw OrganizationStatusValidationHandler.failure("IAM-3051037", parent);
					}
				} catch (NoSuchOrganizationException e) {
					throw OrganizationStatusValidationHandler.failure("IAM-3051037", parent);
				}
			}
		} catch (ValidationFailedException e) {
			// Rethrown unchanged so that the two IAM codes raised above are not buried under the
			// generic wrapper below.
			throw e;
		} catch (Exception e) {
			throw new ValidationFailedException(e.getMessage(), e);
		}
	}

	private static Object value(Object o) {
		return o instanceof ContextAware ? ((ContextAware) o).getObjectValue() : o;
	}
}
