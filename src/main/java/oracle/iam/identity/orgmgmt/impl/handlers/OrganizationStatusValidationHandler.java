package oracle.iam.identity.orgmgmt.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.exception.OrganizationOrphanedPublishedEntitiesException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Validation of an organization's status change (DELETE, DISABLE, ENABLE), single or bulk: the
 * organization exists and is not deleted, and for DELETE and DISABLE it has no active child
 * organizations and no static members (for DELETE, no entity published to it alone, see Delete).
 * Each operation registers its subclass, which names its error codes.
 */
public abstract class OrganizationStatusValidationHandler extends OrganizationValidationHandler {

	/** The codes of: already deleted, child organizations and members, child organizations, members (null: not checked). */
	protected abstract String[] errorCodes();

	public void initialize(HashMap<String, String> parameters) {
	}

	public void validate(long processId, long eventId, Orchestration orchestration) throws ValidationFailedException {
		validate(orchestration.getTarget().getEntityId(), orchestration.getParameters());
	}

	@Override
	protected void validate(String orgKey, Map<String, Serializable> parameters) throws ValidationFailedException {
		String[] codes = errorCodes();
		try {
			Utils.getEntityId("Organization", orgKey, false);
			if (OrganizationManagerConstants.AttributeValue.ORG_STATUS_DELETED.getId().equalsIgnoreCase(getStatus(orgKey))) {
				throw failure(codes[0], orgKey);
			}
			if (codes.length > 1) {
				boolean subOrgs = hasSubOrgs(orgKey);
				boolean users = hasStaticUsers(orgKey, null);
				if (subOrgs || users) {
					throw failure(subOrgs && users ? codes[1] : subOrgs ? codes[2] : codes[3], orgKey);
				}
			}
		} catch (ValidationFailedException e) {
			throw e;
		} catch (Exception e) {
			ValidationFailedException vfe = new ValidationFailedException(e.getMessage(), e);
			if (e instanceof OrganizationManagerException) {
				vfe.setErrorCode(((OrganizationManagerException) e).getErrorCode());
			}
			throw vfe;
		}
	}

	static ValidationFailedException failure(String code, Object... data) {
		ValidationFailedException vfe = new ValidationFailedException(LRB.DEFAULT.getString(code, data));
		vfe.setErrorCode(code);
		vfe.setErrorData(data);
		return vfe;
	}

	/**
	 * DELETE: IAM-3051028 deleted already, IAM-3051031 child organizations and members, IAM-3051029 child organizations,
	 * IAM-3051030 members; and, unless ignoreOrphanedPublishedEntities is TRUE, no entity published to the organization
	 * alone, which the delete would leave without a scope (OrganizationOrphanedPublishedEntitiesException naming them).
	 */
	public static class Delete extends OrganizationStatusValidationHandler {
		protected String[] errorCodes() {
			return new String[] { "IAM-3051028", "IAM-3051031", "IAM-3051029", "IAM-3051030" };
		}

		@Override
		protected void validate(String orgKey, Map<String, Serializable> parameters) throws ValidationFailedException {
			super.validate(orgKey, parameters);
			Object ignore = parameters == null ? null : parameters.get("ignoreOrphanedPublishedEntities");
			if (ignore instanceof ContextAware) {
				ignore = ((ContextAware) ignore).getObjectValue();
			}
			if (!"TRUE".equalsIgnoreCase(String.valueOf(ignore))) {
				List<EntityPublication> orphans = OrgMgrUtil.getOrphanablePublishedEntities(orgKey);
				if (!orphans.isEmpty()) {
					OrganizationOrphanedPublishedEntitiesException e;
					try {
						e = new OrganizationOrphanedPublishedEntitiesException(OrgMgrUtil.formatEntityPublicationList(orphans).trim());
					} catch (Exception ex) {
						throw new ValidationFailedException(ex.getMessage(), ex);
					}
					e.setErrorData(new Object[] { orgKey });
					throw e;
				}
			}
		}
	}

	/** DISABLE: IAM-3051032 deleted already, IAM-3051035 child organizations and members, IAM-3051033 child organizations, IAM-3051034 members. */
	public static class Disable extends OrganizationStatusValidationHandler {
		protected String[] errorCodes() {
			return new String[] { "IAM-3051032", "IAM-3051035", "IAM-3051033", "IAM-3051034" };
		}
	}

	/** ENABLE: IAM-3051038 deleted already. */
	public static class Enable extends OrganizationStatusValidationHandler {
		protected String[] errorCodes() {
			return new String[] { "IAM-3051038" };
		}
	}
}
