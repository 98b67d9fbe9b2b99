/*
 * Checks a role category create, modify or delete before the kernel lets it run. Neither reserved
 * category can be modified or deleted: the one keyed by getOIMRoleCategoryKey and the default one.
 * A delete is also refused while roles remain under the category, and it skips the parameter
 * checks. Create and modify then need the required parameters, no value for the read-only key,
 * name and description within length limits, and a name no other category already uses. Specific
 * validation failures pass through unchanged, while any other exception becomes a failure under
 * the handler's generic code.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.rolecategory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class RoleCategoryValidationHandler implements ValidationHandler {

	private ConfigManagerInternal m_configManager;
	/**
	 * Generic code for unexpected exceptions in validate; checkAttributesLength uses its own local
	 * code instead.
	 */
	private String errCode = "IAM-3056105";

	// Supported Operations
	private static Set<String> operationsSupported = new HashSet<String>();

	static {
		operationsSupported.add("CREATE");
		operationsSupported.add("MODIFY");
		operationsSupported.add("DELETE");
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {
		// Looked up once per handler instance, when the kernel initializes it.
		this.m_configManager = ((ConfigManagerInternal) Platform
				.getService(ConfigManagerInternal.class));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void validate(long processId, long eventId,
			Orchestration orchestration) throws ValidationException,
			ValidationFailedException {
		String METHOD_NAME = "validate";

		RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME,
				new Object[] { processId, eventId });

		try {

			OrchestrationTarget target = orchestration.getTarget();
			String entityType = target.getType();
			String operation = orchestration.getOperation();
			String entityId = target.getEntityId();

			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
					"entity type = " + entityType);
			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
					"operation = " + operation);
			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
					"entityId = " + entityId);

			// The lookup is case-sensitive, so an operation outside the exact upper-case set
			// passes validation without any check.
			if (!operationsSupported.contains(operation)) {
				return;
			}

			String defaultOIMRoleCategoryKey = RoleManagerUtils
					.getOIMRoleCategoryKey();
			String defaultCategoryKey = RoleManagerUtils
					.getDefaultRoleCategoryKey();

			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
					"defaultOIMRoleCategoryKey = " + defaultOIMRoleCategoryKey);
			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
					"defaultCategoryKey = " + defaultCategoryKey);

			if (operation
					.equalsIgnoreCase("DELETE")
					|| operation
							.equalsIgnoreCase("MODIFY")) {

				if (defaultOIMRoleCategoryKey != null
						&& defaultOIMRoleCategoryKey.equals(entityId)) {
					throw RoleManagerUtils.createValidationFailedException(
							"IAM-3056131",
							new Object[] { "OIM Roles" });
				}

				if (defaultCategoryKey != null
						&& defaultCategoryKey.equals(entityId)) {
					throw RoleManagerUtils.createValidationFailedException(
							"IAM-3056131",
							new Object[] { "Default" });
				}

			}

			if (operation
					.equalsIgnoreCase("MODIFY")) {
				// The returned entity is not kept. If the lookup throws anything other than a
				// ValidationFailedException, the catch below reports it under IAM-3056105.
				RoleManagerUtils.getRoleCategoryEntity(entityId);
			}

			if (operation
					.equalsIgnoreCase("DELETE")) {
				Entity roleCatEntity = RoleManagerUtils
						.getRoleCategoryEntity(entityId);

				String roleCategoryName = roleCatEntity.getAttribute(
						RoleManagerConstants.ROLE_CATEGORY_NAME).toString();

				// Both the key and the stored name are passed to the check; if it finds any role,
				// the delete fails with IAM-3056147.
				if (RoleManagerUtils.isRoleExistUnderCategory(entityId,
						roleCategoryName)) {
					throw RoleManagerUtils.createValidationFailedException(
							"IAM-3056147", new Object[] { roleCategoryName });
				}
				// Delete stops here, so the parameter, read-only and length checks below run only
				// for CREATE and MODIFY.
				return;
			}
			HashMap<String, Object> params = RoleManagerUtils
					.getParameters(orchestration);

			RoleManagerUtils.checkRequiredParameters(entityType, operation,
					params);

			RoleManagerUtils.checkReadOnlyAttribute(
					RoleManagerConstants.ROLE_CATEGORY_KEY, params);

			checkAttributesLength(params);

			if (operation
					.equalsIgnoreCase("CREATE")
					|| operation
							.equalsIgnoreCase("MODIFY")) {

				String roleCategoryName = (String) params
						.get(RoleManagerConstants.ROLE_CATEGORY_NAME);

				if (roleCategoryName != null) {
					// Maps the requested name to an existing category's key. The name passes only
					// if no category has it or the one found is the target itself. For example,
					// giving category 12 a name already held by category 12 passes, while a name
					// held by category 7 fails with IAM-3056138.
					String categoryKey = RoleManagerUtils
							.getRoleCategoryKey(roleCategoryName);

					if (categoryKey != null && !categoryKey.equals(entityId)) {
						throw RoleManagerUtils.createValidationFailedException(
								"IAM-3056138",
								new Object[] { roleCategoryName });
					}
				}
			}

			if (operation
					.equalsIgnoreCase("CREATE")) {
				// nothing to do
			} else if (operation
					.equalsIgnoreCase("MODIFY")) {

				String roleCategoryName = (String) params
						.get(RoleManagerConstants.ROLE_CATEGORY_NAME);

				if (defaultOIMRoleCategoryKey != null
						&& defaultOIMRoleCategoryKey.equals(entityId)
						&& roleCategoryName != null
						&& !roleCategoryName
								.equals("OIM Roles")) {
					throw RoleManagerUtils.createValidationFailedException(
							"IAM-3056130",
							new Object[] { "OIM Roles" });
				}

			}

		} catch (ValidationFailedException e) {
			// Rethrown as is, so the specific codes raised above reach the caller instead of being
			// rewrapped by the generic handler below.
			throw e;
		} catch (Exception e) {
			RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(),
					METHOD_NAME, this.errCode, e);
			// Any other exception, such as a failed lookup, is logged with its cause and reported
			// under IAM-3056105.
			throw RoleManagerUtils.createValidationFailedException(e,
					this.errCode);
		}

		RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void validate(long processId, long eventId,
			BulkOrchestration orchestration)
			throws ValidationException, ValidationFailedException {
	}

	/**
	 * Enforces length limits on the category name (256) and description (2000) in the parameter
	 * map; other keys are skipped. A value may be a plain String or a Map of locale to String, and
	 * each localized value is checked separately, with nulls ignored. A 300-character name, for
	 * example, fails with data {name attribute, 256}. Values of any other type are not checked.
	 */
	private void checkAttributesLength(Map<String, Object> attrs) {
		String METHOD_NAME = "checkAttributesLength";

		// Shadows the errCode field, so length failures report this code rather than IAM-3056105.
		String errCode = "IAM-3050073";

		for (Map.Entry<String, Object> entry : attrs.entrySet()) {

			String attrName = entry.getKey().toString();
			int maxLength = 0;

			if (attrName.equals(RoleManagerConstants.ROLE_CATEGORY_NAME)) {
				maxLength = 256;

			} else if (attrName
					.equals(RoleManagerConstants.ROLE_CATEGORY_DESCRIPTION)) {
				maxLength = 2000;
			} else {
				continue;
			}

			Object value = entry.getValue();
			if (value instanceof String) {
				if (value.toString().length() > maxLength) {
					Object[] errData = new Object[] { attrName,
							Integer.valueOf(maxLength) };

					RoleManagerUtils.logger(Level.SEVERE, this.getClass()
							.getName(), METHOD_NAME, errCode, errData);
					throw RoleManagerUtils.createValidationFailedException(
							errCode, errData);
				}
			} else if (value instanceof Map) {
				Map<String, Object> valueMap = (Map<String, Object>) value;

				for (String locale : valueMap.keySet()) {
					String valueString = (String) valueMap.get(locale);
					if ((valueString != null)
							&& (valueString.length() > maxLength)) {
						Object[] errData = new Object[] { attrName,
								Integer.valueOf(maxLength) };

						RoleManagerUtils.logger(Level.SEVERE, this.getClass()
								.getName(), METHOD_NAME, errCode, errData);
						throw RoleManagerUtils.createValidationFailedException(
								errCode, errData);
					}
				}
			}
		}
	}

}
