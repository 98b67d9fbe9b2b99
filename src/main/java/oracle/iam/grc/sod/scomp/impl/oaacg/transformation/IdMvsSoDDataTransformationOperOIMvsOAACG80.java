/*
 * Builds segregation-of-duties analysis input from provisioning, approval and request data. It
 * reads responsibilities and roles from parent and child process forms or from request beneficiary
 * data, resolves their ids to display names by querying the target database whose JDBC settings
 * come from the connector IT resource, and wraps each one as a Duty attached to the target system
 * users. transformInput dispatches on "Process Definition.Type": requests go to
 * transformInputRequest, which merges existing child-form rows from getOldData with the request's
 * changes, while approvals also follow the user's provisioned user resource through
 * getDutyListFromProcessForm. initialize has to run before transformSoDAnalysisInput, because the
 * attribute definitions and registry it stores drive the renaming of user and duty attributes in
 * transformDutyList. Encoded entitlement values are split on "~", and the code uses the second
 * token as the application id and the third as the responsibility id or role name.
 */
package oracle.iam.grc.sod.scomp.impl.oaacg.transformation;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcColumnNotFoundException;
import Thor.API.Exceptions.tcFormNotFoundException;
import Thor.API.Exceptions.tcITResourceNotFoundException;
import Thor.API.Exceptions.tcNotAtomicProcessException;
import Thor.API.Exceptions.tcProcessFormException;
import Thor.API.Exceptions.tcProcessNotFoundException;
import Thor.API.Exceptions.tcVersionNotDefinedException;
import Thor.API.Operations.tcFormDefinitionOperationsIntf;
import Thor.API.Operations.tcFormInstanceOperationsIntf;
import Thor.API.Operations.tcITResourceInstanceOperationsIntf;
import Thor.API.Operations.tcLookupOperationsIntf;
import Thor.API.Operations.tcObjectOperationsIntf;
import Thor.API.Operations.tcUserOperationsIntf;
import Thor.API.tcResultSet;
import Thor.API.tcUtilityFactory;

import com.thortech.util.logging.Logger;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import oracle.iam.grc.sod.SoDObjectFactory;
import oracle.iam.grc.sod.exception.SILInfrastructureException;
import oracle.iam.grc.sod.exception.SILServiceComponentException;
import oracle.iam.grc.sod.infrastructure.impl.DBOperationsTest;
import oracle.iam.grc.sod.scomp.intf.CallBackIdMOper;
import oracle.iam.grc.sod.scomp.intf.IdMvsSoDDataTransformationOper;
import oracle.iam.grc.sod.scomp.intf.SoDAnalysisExecutionOper;
import oracle.iam.grc.sod.vo.Attribute;
import oracle.iam.grc.sod.vo.AttributeDefInSComp;
import oracle.iam.grc.sod.vo.Duty;
import oracle.iam.grc.sod.vo.DutyType;
import oracle.iam.grc.sod.vo.LookupResultSet;
import oracle.iam.grc.sod.vo.SILContext;
import oracle.iam.grc.sod.vo.ServiceComponent;
import oracle.iam.grc.sod.vo.SoDAnalysisInput;
import oracle.iam.grc.sod.vo.SoDAnalysisResult;
import oracle.iam.grc.sod.vo.SystemContext;
import oracle.iam.grc.sod.vo.User;
import oracle.iam.grc.sod.vo.Violation;
import oracle.iam.grc.sod.xmloperation.SILConfigXMLRegistry;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.NoSuchServiceException;
import oracle.iam.platform.utils.ServiceInitializationException;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;

public class IdMvsSoDDataTransformationOperOIMvsOAACG80 implements IdMvsSoDDataTransformationOper {
	private Logger logger = Logger.getLogger("OIMCP.EBSUMSOD");
	/**
	 * Names of attribute definitions whose duty values transformDutyList translates through the
	 * SoD engine lookup instead of only renaming them; the mapped value is the filter key for that
	 * lookup. Only "accessorigid" is listed, and it is looked up by "accesspointname".
	 */
	private final Map lookupCandidates = new HashMap() {
		{
			put("accessorigid", "accesspointname");
		}
	};
	/**
	 * Set by initialize and passed to SoDObjectFactory.getInstance when transformDutyList needs
	 * the analysis service for a lookup; it stays null until initialize runs.
	 */
	private SILConfigXMLRegistry configRegistry;

	private String className = getClass().getName();

	/**
	 * Attribute definitions of the service component, stored by initialize.
	 * transformSoDAnalysisInput and transformDutyList loop over this array to rename incoming
	 * attributes, so they depend on initialize having run first.
	 */
	private AttributeDefInSComp[] attributes;

	/**
	 * Appends to entitlementRecs the responsibilities and roles held by the user's provisioned
	 * user resource, then returns that same list. It first resolves the resource that owns
	 * objFormDefKey and returns the list unchanged when that resource is the user resource named
	 * by "USER_RO" in the configuration lookup. Otherwise it reads the user resource's parent
	 * process form (its _RESP_NAME and _ROLE_NAME fields) and its child forms with _RSP, _RESP or
	 * _RLS table suffixes, turning each non-empty value into a Duty. The database connection is
	 * supplied and closed by the caller.
	 */
	private List getDutyListFromProcessForm(long objFormDefKey, long itResourceKey, String userId, tcITResourceInstanceOperationsIntf itResAPI, tcLookupOperationsIntf lookIntf, tcObjectOperationsIntf objAPI, tcFormInstanceOperationsIntf formAPI, tcFormDefinitionOperationsIntf formDefAPI, tcUserOperationsIntf userAPI, Connection db, long sdsCtxRegID, List entitlementRecs) throws SILServiceComponentException {
		final String methodName = "getDutyListFromProcessForm";

		// get RO resource identifier, from resourceprocFormDefKey

		String resourceNameBeingProvisioned = null;
		try {
			// The form definition key maps to the resource objects that use this form; the object
			// name tells which resource is being provisioned.
			tcResultSet formDefResultSet = formDefAPI.getObjects(objFormDefKey);
			if (formDefResultSet == null) {
				logger.error(this.className + " : " + methodName + " : " + "Unable to trace the object name for this operation");
				throw new SILServiceComponentException("Unable to trace the object name for this operation");
			}

			// When several objects use the form, the name is read from the last row.
			formDefResultSet.goToRow(formDefResultSet.getRowCount() - 1);

			resourceNameBeingProvisioned = formDefResultSet.getStringValue("Objects.Name");

			logger.info(this.className + " : " + methodName + " : " + "resourceNameBeingProvisioned - " + resourceNameBeingProvisioned);
		} catch (tcAPIException tcae) {
			logger.error(this.className + " : " + methodName + " : " + "tcAPIException encountered");
			throw new SILServiceComponentException("tcAPIException encountered");
		} catch (tcFormNotFoundException e) {
			logger.error(this.className + " : " + methodName + " : " + "tcFormNotFoundException encountered");
			throw new SILServiceComponentException("tcFormNotFoundException encountered");
		} catch (tcProcessFormException e) {
			logger.error(this.className + " : " + methodName + " : " + "tcProcessFormException encountered");
			throw new SILServiceComponentException("tcProcessFormException encountered");
		} catch (Exception e) {
			logger.error(this.className + " : " + methodName + " : " + "Exception encountered");
			throw new SILServiceComponentException("Exception encountered");
		}

		// get user RO name from assign iT Resource

		Hashtable itResourceDetail = getITresourceDetails(itResAPI, itResourceKey);

		if ((itResourceDetail == null) || (itResourceDetail.size() == 0)) {
			logger.error(this.className + " : " + methodName + " : " + "IT Resource collection is null");
			throw new SILServiceComponentException("IT Resource collection is null");
		}
		// Without this lookup name the user resource cannot be identified, so an empty or missing
		// value stops the method.
		String configurationLookupDefinition = (String) itResourceDetail.get("Configuration Lookup Name");

		if ((configurationLookupDefinition == null) || "".equals(configurationLookupDefinition)) {
			logger.error(this.className + " : " + methodName + " : " + "Configuration LookUp is mandatory, can't be null");
			throw new SILServiceComponentException("The value Configuration Lookup Name attribute in IT Resource is empty");
		}

		// getLookUpMap maps each lookup code to its decode, so the "USER_RO" code below yields the
		// resource object name.
		Map configurationMap = getLookUpMap(configurationLookupDefinition, lookIntf);
		logger.debug(this.className + " : " + methodName + " : " + "configurationMap = " + configurationMap);

		if ((configurationMap == null) || (configurationMap.isEmpty())) {
			logger.error(this.className + " : " + methodName + " : " + "The Configuration Lookup is empty");
			throw new SILServiceComponentException("The Configuration Lookup is empty");
		}
		// The decode of "USER_RO" is compared case-insensitively with the name of the resource
		// being provisioned.
		String userROName = (String) configurationMap.get("USER_RO");
		if ((userROName == null) || (userROName.equals(""))) {
			logger.error(this.className + " : " + methodName + " : " + "The User RO name in the configuration lookup is empty");
			throw new SILServiceComponentException("The User RO name in the configuration lookup is empty");
		}

		// When the resource being provisioned is the user resource itself, no extra duties are
		// read and the caller's list is returned as is.
		if (userROName.equalsIgnoreCase(resourceNameBeingProvisioned)) {
			return entitlementRecs;
		}

		// process key of user RO being provisioned

		long processKeyofProvisionedUserRO = getProcessKeyofProvisionedUserRO(userROName, userId, userAPI);
		logger.info(this.className + " : " + methodName + " : " + "Process Key of Provisioned User RO : " + processKeyofProvisionedUserRO);
		// A non-positive key is treated as the user holding no such resource.
		if (processKeyofProvisionedUserRO <= 0) {
			logger.error(this.className + " : " + methodName + " : " + "Process Key of Provisioned User RO is invalid");
			throw new SILServiceComponentException("User doesn't have any resource object");
		}
		// get responsibility
		DutyType targetSystemEntitlement = null;

		tcResultSet parentProcessFormDataResultSet = null;

		try {
			// Form data of the provisioned user resource's process instance; its field names are
			// derived from the form's table name just below.
			parentProcessFormDataResultSet = formAPI.getProcessFormData(processKeyofProvisionedUserRO);

			long parentProcessFormDefKey = 0;

			parentProcessFormDefKey = formAPI.getProcessFormDefinitionKey(processKeyofProvisionedUserRO);
			String parentProcessFormName = getFormNameFromKey(formDefAPI, Long.toString(parentProcessFormDefKey));
			// Field names are the table name plus a suffix, for example table "UD_X" gives
			// "UD_X_APP_NAME", "UD_X_RESP_NAME" and "UD_X_ROLE_NAME".
			String appColumnNameParentProcessForm = parentProcessFormName + "_APP_NAME";
			logger.info(this.className + " : " + methodName + ":: appColumnNameParentProcessForm - " + appColumnNameParentProcessForm);

			String respColumnNameParentProcessForm = parentProcessFormName + "_RESP_NAME";
			logger.info(this.className + " : " + methodName + ":: inputData : respColumnNameParentForm - " + respColumnNameParentProcessForm);

			String roleColumnNameParentProcessForm = parentProcessFormName + "_ROLE_NAME";
			logger.info(this.className + " : " + methodName + ":: inputData : roleColumnNameParentForm - " + roleColumnNameParentProcessForm);

			if (parentProcessFormDataResultSet != null) {
				int perentprocessFormRSRowCount = parentProcessFormDataResultSet.getRowCount();
				// The last row of the form data is read.
				parentProcessFormDataResultSet.goToRow(perentprocessFormRSRowCount - 1);
				String respColumnValueParentProcessForm = null;
				// A form without a responsibility field leaves the value null; the helper then
				// returns null and the responsibility step is skipped, while the role field is
				// still read.
				try {
					respColumnValueParentProcessForm = parentProcessFormDataResultSet.getStringValue(respColumnNameParentProcessForm);
				} catch (tcColumnNotFoundException e) {
					logger.info(this.className + " : " + methodName + ":: Form field " + respColumnNameParentProcessForm + " not found in " + parentProcessFormName);
				}
				logger.info(this.className + " : " + methodName + ":: respColumnValueParentProcessForm - " + respColumnValueParentProcessForm);
				// The second "~" token of the responsibility value is used as the numeric
				// application id, for example "1~20~300" gives "20".
				String parentProcessFormAppValue_only = getAppShortNameFromProcessFormValue(respColumnValueParentProcessForm);
				logger.info(this.className + " : " + methodName + ":: parentProcessFormAppValue_only - " + parentProcessFormAppValue_only);

				if ((parentProcessFormAppValue_only != null) && (!"".equals(parentProcessFormAppValue_only))) {
					// A non-numeric token throws NumberFormatException here, which the final catch
					// turns into SILServiceComponentException.
					String AppFullName = getAppFullName(db, Long.parseLong(parentProcessFormAppValue_only));
					logger.info(this.className + " : " + methodName + ":: AppFullName - " + AppFullName);

					String respColumnValueParentProcessForm_only = getEntitlementNameFromProcessFormValue(respColumnValueParentProcessForm);
					logger.info(this.className + " : " + methodName + ":: respColumnValueParentProcessForm_only - " + respColumnValueParentProcessForm_only);

					if ((respColumnValueParentProcessForm_only != null) && (!"".equals(respColumnValueParentProcessForm_only)) && (parentProcessFormAppValue_only != null) && (!"".equals(parentProcessFormAppValue_only))) {
						// The third token is the responsibility id; together with the application
						// id it selects a row of fnd_responsibility_tl.
						String responsibilityName = getResponsibilityName(Long.parseLong(respColumnValueParentProcessForm_only), Long.parseLong(parentProcessFormAppValue_only), db);

						// The duty value is "<responsibility name>-<application name>", for
						// example "Clerk" and "Ledger" give "Clerk-Ledger".
						String respEntitlementFullName = responsibilityName + "-" + AppFullName;
						logger.info(this.className + " : " + methodName + ":: respEntitlementFullName - " + respEntitlementFullName);

						// Stripping the table name and its underscore leaves the bare field name:
						// "UD_X_RESP_NAME" minus the 5 characters of "UD_X_" is "RESP_NAME", which
						// becomes the duty attribute name.
						String resp_entitlement_column_name = respColumnNameParentProcessForm.substring(parentProcessFormName.length() + 1);
						logger.info(this.className + " : " + methodName + ":: resp_entitlement_column_name - " + resp_entitlement_column_name);

						// A fresh DutyType is created for each kind of duty, so responsibility and
						// role duties never share a type object.
						targetSystemEntitlement = new DutyType();
						targetSystemEntitlement.setAttributes(null);
						targetSystemEntitlement.setName("Responsibility");

						Duty targetSystemRespData = createDuty(resp_entitlement_column_name, respEntitlementFullName, targetSystemEntitlement, sdsCtxRegID);
						entitlementRecs.add(targetSystemRespData);
					}
				}

				// The role field is read independently of the responsibility result; a missing
				// field leaves it null and the role step is skipped.
				String roleColumnValueParentProcessForm = null;
				try {
					roleColumnValueParentProcessForm = parentProcessFormDataResultSet.getStringValue(roleColumnNameParentProcessForm);
				} catch (tcColumnNotFoundException e) {
					logger.info(this.className + " : " + methodName + ":: Form field " + roleColumnNameParentProcessForm + " not found in " + parentProcessFormName);
				}
				logger.info(this.className + " : " + methodName + ":: roleColumnValueParentForm - " + roleColumnValueParentProcessForm);

				// For roles the third token is a role name, which getRoleDisplayName turns into
				// the display name stored in the duty.
				String roleColumnValueParentProcessForm_only = getEntitlementNameFromProcessFormValue(roleColumnValueParentProcessForm);
				logger.info(this.className + " : " + methodName + ":: roleColumnValueParentProcessForm_only - " + roleColumnValueParentProcessForm_only);

				if ((roleColumnValueParentProcessForm_only != null) && (!"".equals(roleColumnValueParentProcessForm_only))) {
					String roleEntitlementFullName = getRoleDisplayName(roleColumnValueParentProcessForm_only, db);
					logger.info(this.className + " : " + methodName + ":: roleEntitlementFullName - " + roleEntitlementFullName);
					// Gives "ROLE_NAME" as the duty attribute name, by the same stripping as for
					// responsibilities.
					String role_entitlement_column_name = roleColumnNameParentProcessForm.substring(parentProcessFormName.length() + 1);
					logger.info(this.className + " : " + methodName + ":: role_entitlement_column_name - " + role_entitlement_column_name);

					targetSystemEntitlement = new DutyType();
					targetSystemEntitlement.setAttributes(null);
					targetSystemEntitlement.setName("Role");

					Duty targetSystemRoleData = createDuty(role_entitlement_column_name, roleEntitlementFullName, targetSystemEntitlement, sdsCtxRegID);
					entitlementRecs.add(targetSystemRoleData);
				}
			}

			// Zero means no child form of that kind was found; both keys are tested for being
			// positive before any child data is read.
			long respChildProcessFormDefKey = 0;
			long roleChildProcessFormDefKey = 0;
			String childProcessFormName = null;
			logger.debug(this.className + " : " + methodName + ": process form version : " + formAPI.getActiveVersion(parentProcessFormDefKey));
			// Child forms are taken from the active version of the parent form definition.
			tcResultSet childProcessFormDefRslt = formAPI.getChildFormDefinition(parentProcessFormDefKey, formAPI.getActiveVersion(parentProcessFormDefKey));

			if (childProcessFormDefRslt.getRowCount() > 0) {
				for (int k = 0; k < childProcessFormDefRslt.getRowCount(); k++) {
					childProcessFormDefRslt.goToRow(k);
					try {
						childProcessFormName = childProcessFormDefRslt.getStringValue("Structure Utility.Table Name");
					} catch (tcColumnNotFoundException e) {
						logger.info(this.className + " : " + methodName + ":: Unable to find the child form name from the child process form definition resultset");
					}
					logger.debug(this.className + " : " + methodName + ": childProcessFormName : " + childProcessFormName);

					// Only "_RSP" and "_RESP" table names count as responsibility child forms
					// here, and only "_RLS" as role child forms. When several child forms match,
					// the key of the last one is kept.
					if ((childProcessFormName.endsWith("_RSP")) || (childProcessFormName.endsWith("_RESP"))) {
						logger.debug(this.className + " : " + methodName + ": Child process form for responsibility found");
						try {
							respChildProcessFormDefKey = childProcessFormDefRslt.getLongValue("Structure Utility.Child Tables.Child Key");
						} catch (tcColumnNotFoundException e) {
							logger.info(this.className + " : " + methodName + ":: Unable to find the process form definition key for responsibility child process form");
						}
					}
					if ((childProcessFormName.endsWith("_RLS"))) {
						logger.debug(this.className + " : " + methodName + ": Child process form for role found");
						try {
							roleChildProcessFormDefKey = childProcessFormDefRslt.getLongValue("Structure Utility.Child Tables.Child Key");
						} catch (tcColumnNotFoundException e) {
							logger.info(this.className + " : " + methodName + ":: Unable to find the process form definition key for roles child process form");
						}
					}
				}
			}
			logger.debug(this.className + " : " + methodName + ": respChildProcessFormDefKey : " + respChildProcessFormDefKey);
			logger.debug(this.className + " : " + methodName + ": roleChildProcessFormDefKey : " + roleChildProcessFormDefKey);

			// Child rows are read only for a child form found in the loop above; the same user
			// resource process instance supplies the rows.
			if (respChildProcessFormDefKey > 0) {
				String respChildForm = getFormNameFromKey(formDefAPI, Long.toString(respChildProcessFormDefKey));

				if ((respChildForm != null) && (!"".equals(respChildForm))) {
					String respChildFormEntitlementName = null;

					String respChildFormAppName = respChildForm + "_APP_NAME";
					logger.info(this.className + " : " + methodName + ":: respChildFormAppName - " + respChildFormAppName);

					targetSystemEntitlement = new DutyType();
					targetSystemEntitlement.setAttributes(null);
					targetSystemEntitlement.setName("Responsibility");

					respChildFormEntitlementName = respChildForm + "_RESP_NAME";
					logger.info(this.className + " : " + methodName + ":: respChildFormEntitlementName - " + respChildFormEntitlementName);

					tcResultSet respChildFormDataRslt = null;

					if ((respChildFormEntitlementName != null) && (!"".equals(respChildFormEntitlementName))) {
						// Returns every child row of this form for the user resource's process
						// instance, one row per assigned responsibility.
						respChildFormDataRslt = formAPI.getProcessFormChildData(respChildProcessFormDefKey, processKeyofProvisionedUserRO);
					}

					if (respChildFormDataRslt != null) {
						int childFormFieldValueRowCount = respChildFormDataRslt.getRowCount();
						logger.info(this.className + " : " + methodName + ":: childFormFieldValueRowCount - " + childFormFieldValueRowCount);
						// Each child row can yield one responsibility duty; rows with an empty
						// entitlement value or application id add nothing.
						for (int childFormFieldValueIndex = 0; childFormFieldValueIndex < childFormFieldValueRowCount; childFormFieldValueIndex++) {
							logger.info(this.className + " : " + methodName + ":: childFormFieldValueIndex - " + childFormFieldValueIndex);
							String AppFullName = "";
							String entitlementFullName = "";
							respChildFormDataRslt.goToRow(childFormFieldValueIndex);
							String childFormEntitlementFieldValue = null;
							try {
								childFormEntitlementFieldValue = respChildFormDataRslt.getStringValue(respChildFormEntitlementName);
							} catch (tcColumnNotFoundException e) {
								logger.info(this.className + " : " + methodName + ":: Form field " + respChildFormEntitlementName + " not found in " + respChildForm);
							}
							logger.info(this.className + " : " + methodName + ":: childFormEntitlementFieldValue - " + childFormEntitlementFieldValue);
							String childFormEntitlementFieldValue_only = getEntitlementNameFromProcessFormValue(childFormEntitlementFieldValue);
							logger.info(this.className + " : " + methodName + ":: childFormEntitlementFieldValue_only - " + childFormEntitlementFieldValue_only);

							String childFormAppValue = null;
							try {
								childFormAppValue = respChildFormDataRslt.getStringValue(respChildFormAppName);
							} catch (tcColumnNotFoundException e) {
								logger.info(this.className + " : " + methodName + ":: Form field " + respChildFormAppName + " not found in " + respChildForm);
							}
							logger.info(this.className + " : " + methodName + ":: childFormAppValue - " + childFormAppValue);
							// The application id comes from the second token of the entitlement
							// value itself; the application column read just above is only logged.
							String childFormAppValue_only = getAppShortNameFromProcessFormValue(childFormEntitlementFieldValue);
							logger.info(this.className + " : " + methodName + ":: childFormAppValue_only - " + childFormAppValue_only);

							// Both ids must be present before the two lookups run, because each is
							// parsed as a long.
							if ((childFormEntitlementFieldValue_only != null) && (!"".equals(childFormEntitlementFieldValue_only)) && (childFormAppValue_only != null) && (!"".equals(childFormAppValue_only))) {
								AppFullName = getAppFullName(db, Long.parseLong(childFormAppValue_only));
								String responsibilityName = getResponsibilityName(Long.parseLong(childFormEntitlementFieldValue_only), Long.parseLong(childFormAppValue_only), db);

								entitlementFullName = responsibilityName + "-" + AppFullName;
								logger.info(this.className + " : " + methodName + ":: entitlementFullName - " + entitlementFullName);

								// Gives "RESP_NAME", the same attribute name as for parent-form
								// responsibilities.
								String entitlement_column_name = respChildFormEntitlementName.substring(respChildForm.length() + 1);
								logger.info(this.className + " : " + methodName + ":: entitlement_column_name - " + entitlement_column_name);

								// All responsibility duties from this child form share the one
								// DutyType created above.
								Duty targetSystemRespData = createDuty(entitlement_column_name, entitlementFullName, targetSystemEntitlement, sdsCtxRegID);
								entitlementRecs.add(targetSystemRespData);
							}
						}
					}
				}
			}

			// Role child rows are handled like responsibility rows, except that only the role name
			// token is needed.
			if (roleChildProcessFormDefKey > 0) {
				String roleChildForm = getFormNameFromKey(formDefAPI, Long.toString(roleChildProcessFormDefKey));

				if ((roleChildForm != null) && (!"".equals(roleChildForm))) {
					String roleChildFormEntitlementName = null;

					targetSystemEntitlement = new DutyType();
					targetSystemEntitlement.setAttributes(null);
					targetSystemEntitlement.setName("Role");

					roleChildFormEntitlementName = roleChildForm + "_ROLE_NAME";
					logger.info(this.className + " : " + methodName + ":: respChildFormEntitlementName - " + roleChildFormEntitlementName);

					tcResultSet roleChildFormDataRslt = null;

					if ((roleChildFormEntitlementName != null) && (!"".equals(roleChildFormEntitlementName))) {
						// Role rows come from the same user resource process instance.
						roleChildFormDataRslt = formAPI.getProcessFormChildData(roleChildProcessFormDefKey, processKeyofProvisionedUserRO);
					}

					if (roleChildFormDataRslt != null) {
						int childFormFieldValueRowCount = roleChildFormDataRslt.getRowCount();
						logger.info(this.className + " : " + methodName + ":: childFormFieldValueRowCount - " + childFormFieldValueRowCount);
						for (int childFormFieldValueIndex = 0; childFormFieldValueIndex < childFormFieldValueRowCount; childFormFieldValueIndex++) {
							logger.info(this.className + " : " + methodName + ":: childFormFieldValueIndex - " + childFormFieldValueIndex);
							roleChildFormDataRslt.goToRow(childFormFieldValueIndex);
							String childFormEntitlementFieldValue = null;
							try {
								childFormEntitlementFieldValue = roleChildFormDataRslt.getStringValue(roleChildFormEntitlementName);
							} catch (tcColumnNotFoundException e) {
								logger.info(this.className + " : " + methodName + ":: Form field " + roleChildFormEntitlementName + " not found in " + roleChildForm);
							}
							logger.info(this.className + " : " + methodName + ":: childFormEntitlementFieldValue - " + childFormEntitlementFieldValue);
							String childFormEntitlementFieldValue_only = getEntitlementNameFromProcessFormValue(childFormEntitlementFieldValue);
							// The third token is replaced by its display name; when no role row
							// matches, the display name is null and the row is skipped below.
							childFormEntitlementFieldValue_only = getRoleDisplayName(childFormEntitlementFieldValue_only, db);

							// Only rows whose role resolves to a non-empty display name produce a
							// duty.
							if ((childFormEntitlementFieldValue_only != null) && (!"".equals(childFormEntitlementFieldValue_only))) {
								logger.info(this.className + " : " + methodName + ":: childFormEntitlementFieldValue_only - " + childFormEntitlementFieldValue_only);

								String entitlement_column_name = roleChildFormEntitlementName.substring(roleChildForm.length() + 1);
								logger.info(this.className + " : " + methodName + ":: entitlement_column_name - " + entitlement_column_name);

								// The duty keeps the display name as its value under the attribute
								// name "ROLE_NAME".
								Duty targetSystemRespData = createDuty(entitlement_column_name, childFormEntitlementFieldValue_only, targetSystemEntitlement, sdsCtxRegID);
								entitlementRecs.add(targetSystemRespData);
							}
						}
					}
				}
			}
		} catch (tcAPIException tcae) {
			// Every Odesign Identity Manager API failure in the block above is turned into
			// SILServiceComponentException with a fixed message, so the original exception is not
			// chained.
			logger.error(this.className + " : " + methodName + " : " + "tcAPIException occured");
			throw new SILServiceComponentException("tcAPIException occured");
		} catch (tcNotAtomicProcessException e) {
			logger.error(this.className + " : " + methodName + " : " + "tcNotAtomicProcessException occured");
			throw new SILServiceComponentException("tcNotAtomicProcessException occured");
		} catch (tcFormNotFoundException e) {
			logger.error(this.className + " : " + methodName + " : " + "tcFormNotFoundException occured");
			throw new SILServiceComponentException("tcFormNotFoundException occured");
		} catch (tcProcessNotFoundException e) {
			logger.error(this.className + " : " + methodName + " : " + "tcProcessNotFoundException occured");
			throw new SILServiceComponentException("tcProcessNotFoundException occured");
		} catch (tcVersionNotDefinedException e) {
			logger.error(this.className + " : " + methodName + " : " + "tcVersionNotDefinedException occured");
			throw new SILServiceComponentException("tcVersionNotDefinedException occured");
		} catch (Exception e) {
			// Any other failure, such as a NumberFormatException from parsing ids, ends here, and
			// its message is appended to the new exception.
			logger.error(this.className + " : " + methodName + " : " + "Exception occured");
			throw new SILServiceComponentException("Exception occured - " + e.getMessage());
		}

		return entitlementRecs;
	}

	/**
	 * Loads every code/decode pair of the named lookup into a new map. When two rows share a code,
	 * the later row's decode wins.
	 */
	private HashMap getLookUpMap(String lookUpName, tcLookupOperationsIntf lookIntf) {
		String methodName = "getLookUpMap()";
		logger.debug(this.className + " : " + methodName + ":: STARTED");
		logger.debug(this.className + " : " + methodName + " : " + "LookUpName : " + lookUpName);

		HashMap<String, String> lookupMap = new HashMap<String, String>();
		try {
			// This RuntimeException is caught by the catch below and wrapped again, so callers see
			// it as the cause of another RuntimeException.
			if ((lookUpName == null) || "".equals(lookUpName)) {
				logger.error(this.className + " : " + methodName + " : " + "Invalid lookup error");
				throw new RuntimeException("Lookup Name value is null");
			}
			// Call API to fetch lookup values for the lookup name.
			tcResultSet tcresultSet = lookIntf.getLookupValues(lookUpName);

			// Each row is reached with goToRow before its values are read.
			for (int i = 0; i < tcresultSet.getRowCount(); i++) {
				tcresultSet.goToRow(i);

				String code = tcresultSet.getStringValue("Lookup Definition.Lookup Code Information.Code Key");
				String decode = tcresultSet.getStringValue("Lookup Definition.Lookup Code Information.Decode");

				lookupMap.put(code, decode);
			}
		} catch (Exception e) {
			logger.error("====================================================");
			logger.error(this.className + " : " + methodName + ":: Error Message - " + e.getMessage());
			logger.error("====================================================");
			// API and column errors are rethrown unchecked, so getDutyListFromProcessForm receives
			// them as RuntimeException.
			throw new RuntimeException(e);
		}
		logger.debug(this.className + " : " + methodName + ":: FINISHED");
		return lookupMap;
	}

	/**
	 * Counts rows of rset whose "Objects.Name" equals objectName, ignoring case, and whose status
	 * is "Provisioned" or "Enabled". For example, rows (UserRO, Provisioned), (UserRO, Revoked)
	 * and (Other, Enabled) give 1 for "UserRO". A null or empty name, or any read error, ends in
	 * RuntimeException.
	 */
	private int getObjectCount(String objectName, tcResultSet rset) {
		final String methodName = "getObjectCount";
		logger.debug(this.className + " : " + methodName + ":: STARTED");
		int objectCount = 0;

		logger.debug(this.className + " : " + methodName + " : " + "Searching for a provisioned instance of " + objectName);
		try {
			// The name is validated before the result set is touched, so an empty name fails even
			// on an empty result.
			if ((objectName == null) || ("".equals(objectName))) {
				throw new Exception("objectName is null");
			}

			if (rset.getRowCount() > 0) {
				int iRowCnt = rset.getRowCount();
				for (int i = 0; i < iRowCnt; i++) {
					rset.goToRow(i);
					String objName = rset.getStringValue("Objects.Name");
					String objStatus = rset.getStringValue("Objects.Object Status.Status");
					logger.debug(this.className + " : " + methodName + " : " + "Object Name:" + objName + " and Status:" + objStatus);

					// Other statuses are ignored, so a revoked instance does not count toward the
					// limit of one checked by the caller.
					if ((objName.equalsIgnoreCase(objectName)) && ((objStatus.equalsIgnoreCase("Provisioned")) || (objStatus.equalsIgnoreCase("Enabled")))) {
						objectCount++;
					}

				}

			}

			logger.debug(this.className + " : " + methodName + " : " + "Return Object:" + objectName + " count=" + objectCount);
		} catch (Exception e) {
			logger.error("====================================================");
			logger.error(this.className + " : " + methodName + ":: Error Message - " + e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e);
		}
		logger.debug(this.className + " : " + methodName + ":: FINISHED");
		return objectCount;
	}

	/**
	 * Finds the user by login id, requires exactly one provisioned or enabled instance of
	 * userROName among the user's resource objects, and returns that instance's process instance
	 * key. Any failure, including no user, zero matches or several matches, is rethrown as
	 * RuntimeException.
	 */
	private long getProcessKeyofProvisionedUserRO(String userROName, String userId, tcUserOperationsIntf userAPI) {
		final String methodName = "getProcessKeyofProvisionedUserRO";
		logger.debug(this.className + " : " + methodName + ":: STARTED");
		long procInstanceKeyOfRO = 0;
		String userKey = null;
		HashMap<String, String> filterMap = new HashMap<String, String>();

		try {
			// The filter matches on "Users.User ID", the login id taken from the "ID" attribute of
			// the target system user.
			filterMap.put("Users.User ID", userId);
			tcResultSet rset = userAPI.findAllUsers(filterMap);
			// The user key is read from the result set's current row, without a goToRow call.
			userKey = rset.getStringValue("Users.Key");

			if (userKey == null) {
				logger.error(this.className + " : " + methodName + " : " + "User Not Found");
				throw new RuntimeException("User not found");
			}
			// The resource objects of the user, including their status and process instance key.
			tcResultSet objResultSet = userAPI.getObjects(Long.parseLong(userKey));
			if (objResultSet == null) {
				throw new SILServiceComponentException("No objects Provisioned");
			}

			// The count uses the same name and status test as the loop below, so a count of one
			// means the loop finds exactly that row.
			int objCount = getObjectCount(userROName, objResultSet);
			logger.debug(this.className + " : " + methodName + " : " + "Object Count : " + objCount);
			// Zero instances is an error; the caller depends on a positive process key.
			if (objCount == 0) {
				logger.debug(this.className + " : " + methodName + " : " + "No Resource are provisioned");
				throw new RuntimeException("No Resource are provisioned");
			}
			// Several provisioned instances of the user resource are rejected because only one
			// process form could be read.
			if (objCount > 1) {
				logger.debug(this.className + " : " + methodName + " : " + "MORE THAN ONE RO FUNCTION NOT SUPPORTED");
				throw new RuntimeException("MORE THAN ONE RO FUNCTION NOT SUPPORTED");
			}
			if (objCount == 1) {
				logger.debug(this.className + " : " + methodName + " : " + "Received object count:" + objCount);
				String objName;
				String objStatus;
				logger.debug(this.className + " : " + methodName + " : " + "User has " + objResultSet.getRowCount() + " objects");

				// Stops at the first row that passes the name and status test and takes its
				// process instance key.
				for (int i = 0; i < objResultSet.getRowCount(); i++) {
					objResultSet.goToRow(i);
					objName = objResultSet.getStringValue("Objects.Name");
					objStatus = objResultSet.getStringValue("Objects.Object Status.Status");
					logger.debug(this.className + " : " + methodName + " : " + "Object name:" + objName + " Object status: " + objStatus);
					// Null checks are done here before comparing; getObjectCount compares without
					// them.
					if ((objName != null) && (objName.equalsIgnoreCase(userROName)) && (objStatus != null) && ((objStatus.equalsIgnoreCase("Provisioned")) || (objStatus.equalsIgnoreCase("Enabled")))) {
						procInstanceKeyOfRO = objResultSet.getLongValue("Process Instance.Key");
						logger.debug(this.className + " : " + methodName + " : " + "User Process Key:" + procInstanceKeyOfRO);
						break;
					}

				}
				// A zero key after the loop means the matching row held no usable process instance
				// key.
				if (procInstanceKeyOfRO == 0) {
					logger.debug(this.className + " : " + methodName + " : " + "Process instance key is zero");
					throw new RuntimeException("Process Not Found");
				}
			}
		} catch (Exception e) {
			logger.error("====================================================");
			logger.error(this.className + " : " + methodName + ":: Error Message - " + e.getMessage());
			logger.error("====================================================");
			// Every failure, including the SILServiceComponentException raised when the object
			// list is null, leaves as RuntimeException.
			throw new RuntimeException(e);
		}
		logger.debug(this.className + " : " + methodName + ":: FINISHED");
		return procInstanceKeyOfRO;
	}

	/**
	 * Stores the component's attribute definitions and the registry for later calls. It has to run
	 * before transformSoDAnalysisInput, which reads the stored definitions without a null check. A
	 * RuntimeException from reading the definitions is rethrown as SILServiceComponentException.
	 */
	@Override
	public void initialize(ServiceComponent dataTransformationSComp, SILConfigXMLRegistry _configRegistry, Locale consumerLocale) throws SILServiceComponentException {
		final String methodName = "initialize";
		logger.debug(this.className + " : " + methodName + ":: STARTED");
		try {
			this.attributes = dataTransformationSComp.getAttributeDefns();
			this.configRegistry = _configRegistry;
		} catch (RuntimeException re) {
			logger.error(this.className + " : " + methodName + ":: Error Message - " + re.getMessage());
			throw new SILServiceComponentException(re.getMessage(), re);
		}
		logger.debug(this.className + " : " + methodName + ":: FINISHED");
	}

	private static void printResultSet(tcResultSet rs) throws Exception {
		final String[] cols = rs.getColumnNames();
		for (int i = 0; i < rs.getRowCount(); i++) {
			rs.goToRow(i);
			for (int j = 0; j < cols.length; j++) {
				System.out.println(cols[j] + "\t\t:" + cols[j]);
				System.out.println(cols[j] + "\t\t:" + rs.getStringValue(cols[j]));
			}
			System.out.println();
		}
	}

	/**
	 * Builds one SoDAnalysisInput per target system user, all carrying the same duty array.
	 * Requests are handed to transformInputRequest. For "Provisioning" the duties come from the
	 * parent form and the child forms of the process instance; for "Approval" the form data is not
	 * read, and the duties come from each user's provisioned user resource through
	 * getDutyListFromProcessForm. It returns null when inputData holds no target system users.
	 */
	@Override
	public SoDAnalysisInput[] transformInput(Map inputData, long sdsCtxRegID) throws SILServiceComponentException {

		final String methodName = "transformInput";
		logger.debug(this.className + " : " + methodName + ":: STARTED");
		logger.debug(this.className + " : " + methodName + ":: inputData Map - " + inputData);

		// The process type selects the path; any type other than "Request" is later compared with
		// processType.equalsIgnoreCase, so it has to be non-null.
		String processType = (String) inputData.get("Process Definition.Type");
		logger.info(this.className + " : " + methodName + ":: inputData : Process Definition.Type - " + processType);
		SoDAnalysisInput[] sodInput = null;
		// Request processing opens its own services and connection and returns directly.
		if ("Request".equalsIgnoreCase(processType)) {
			sodInput = transformInputRequest(inputData, sdsCtxRegID);
			return sodInput;
		}

		tcUtilityFactory factory = null; // tcUtilityFactory object
		tcFormDefinitionOperationsIntf formDefinitionIntf = null;// tcFormDefinitionOperationsInt
																	// object
		tcFormInstanceOperationsIntf formInstanceIntf = null;// tcFormInstanceOperationsIntf
																// object
		tcITResourceInstanceOperationsIntf ITResInstanceIntf = null;// tcITResourceInstanceOperationsIntf
																	// object
		tcLookupOperationsIntf lookupIntf = null;
		tcObjectOperationsIntf objIntf = null;
		tcUserOperationsIntf userIntf = null;

		try {

			// Services are taken from the platform registry; a missing or failing service is
			// rethrown as RuntimeException before any database work starts.
			formDefinitionIntf = (tcFormDefinitionOperationsIntf) Platform.getService(tcFormDefinitionOperationsIntf.class);
			formInstanceIntf = (tcFormInstanceOperationsIntf) Platform.getService(tcFormInstanceOperationsIntf.class);
			ITResInstanceIntf = (tcITResourceInstanceOperationsIntf) Platform.getService(tcITResourceInstanceOperationsIntf.class);
			lookupIntf = (tcLookupOperationsIntf) Platform.getService(tcLookupOperationsIntf.class);
			objIntf = (tcObjectOperationsIntf) Platform.getService(tcObjectOperationsIntf.class);
			userIntf = (tcUserOperationsIntf) Platform.getService(tcUserOperationsIntf.class);

		} catch (NoSuchServiceException e) {
			logger.error(this.className + " : " + methodName + ":: Error Message - " + e.getMessage());
			throw new RuntimeException(e.getMessage(), e);
		} catch (ServiceInitializationException e) {
			logger.error(this.className + " : " + methodName + ":: Error Message - " + e.getMessage());
			throw new RuntimeException(e.getMessage(), e);
		}

		Duty[] targetSystemEntitlementDataRecs = null;
		List entitlementRecs = new ArrayList();
		Connection db = null;

		try {

			// The connector IT resource key locates the target database through getDBContext below
			// and, for approvals, is also parsed as the IT resource key passed to
			// getDutyListFromProcessForm.
			String connectorITResKey = (String) inputData.get("Connector IT Resource.Key");
			logger.info(this.className + " : " + methodName + ":: inputData : Connector IT Resource.Key - " + connectorITResKey);

			// get EBS db connection object
			db = getDBContext(ITResInstanceIntf, connectorITResKey);

			// -1 marks the key the current process type does not use: provisioning sets only the
			// process instance key, approval only the object instance key.
			long orc_key = -1;
			long obi_key = -1;
			if (processType.equalsIgnoreCase("Provisioning")) {
				orc_key = Long.parseLong((String) inputData.get("Process Instance.Key"));
			} else
			if (processType.equalsIgnoreCase("Approval")) {
				obi_key = Long.parseLong((String) inputData.get("Object Instance.Key"));
			}
			logger.info(this.className + " : " + methodName + ":: inputData : Process Instance.Key - " + orc_key);
			logger.info(this.className + " : " + methodName + ":: inputData : Object Instance.Key - " + obi_key);
			String parentFormKey = (String) inputData.get("Parent Form.Key");
			logger.info(this.className + " : " + methodName + ":: inputData : Parent Form.Key - " + parentFormKey);

			// The parent form's table name is the prefix of every field name built below.
			String parentFormName = getFormNameFromKey(formDefinitionIntf, parentFormKey);
			logger.info(this.className + " : " + methodName + ":: inputData : parentFormName - " + parentFormName);

			DutyType targetSystemEntitlement = null;

			Map entitlementMap = (HashMap) inputData.get("ParentFormEntitlementMap");
			logger.info(this.className + " : " + methodName + ":: inputData : ParentFormEntitlementMap - " + entitlementMap);

			// Form field names: table name + "_APP_NAME", "_RESP_NAME" or "_ROLE_NAME"
			String parentFormAppName = parentFormName + "_APP_NAME";
			logger.info(this.className + " : " + methodName + ":: inputData : parentFormAppName - " + parentFormAppName);

			String respColumnNameParentForm = parentFormName + "_RESP_NAME";
			logger.info(this.className + " : " + methodName + ":: inputData : respColumnNameParentForm - " + respColumnNameParentForm);

			String roleColumnNameParentForm = parentFormName + "_ROLE_NAME";
			logger.info(this.className + " : " + methodName + ":: inputData : roleColumnNameParentForm - " + roleColumnNameParentForm);

			try {
				// get formInstanceoperation service reference
				try {
					formInstanceIntf = (tcFormInstanceOperationsIntf) Platform.getService(tcFormInstanceOperationsIntf.class);
				} catch (NoSuchServiceException e) {
					logger.error(this.className + " : " + methodName + ":: Error Message - " + e.getMessage());
					throw new RuntimeException(e.getMessage(), e);
				} catch (ServiceInitializationException e) {
					logger.error(this.className + " : " + methodName + ":: Error Message - " + e.getMessage());
					throw new RuntimeException(e.getMessage(), e);
				}

				// get parent form data
				tcResultSet ParentFormDataResultSet = null;
				// Parent form data is read only for provisioning; an approval leaves the result
				// set null and skips the parent-form step.
				if(processType.equalsIgnoreCase("Provisioning")) {
					ParentFormDataResultSet = formInstanceIntf.getProcessFormData(orc_key);
				}

				if (ParentFormDataResultSet != null) {

					// A missing responsibility column leaves the value null and is only logged
					// as a warning, so the role column of the parent form is still read.
					String respColumnValueParentForm = null;
					try {
						respColumnValueParentForm = ParentFormDataResultSet.getStringValue(respColumnNameParentForm);
					} catch (tcColumnNotFoundException e) {
						logger.warn(this.className + " : " + methodName + ":: Warning Message - " + "Entitlement Column not found in parent form");
					}
					logger.info(this.className + " : " + methodName + ":: respColumnValueParentForm - " + respColumnValueParentForm);

					// parent form responsibility process to get entitlement
					// name
					// for pull_ent case

					String parentFormAppValue_only = getAppShortNameFromProcessFormValue(respColumnValueParentForm);
					logger.info(this.className + " : " + methodName + ":: parentFormAppValue_only - " + parentFormAppValue_only);

					// The responsibility value is used only when its second "~" token, the
					// application id, is present.
					if ((parentFormAppValue_only != null) && (!"".equals(parentFormAppValue_only))) {

						// getAppFullName looks up APPLICATION_NAME in language "US" for this
						// application id and returns "" when no row matches.
						String AppFullName = getAppFullName(db, Long.parseLong(parentFormAppValue_only));
						logger.info(this.className + " : " + methodName + ":: AppFullName - " + AppFullName);

						// The third token is the responsibility id; with two or fewer tokens the
						// helper returns its input unchanged, and parsing that text as a long
						// fails.
						String respColumnValueParentForm_only = getEntitlementNameFromProcessFormValue(respColumnValueParentForm);
						logger.info(this.className + " : " + methodName + ":: respColumnValueParentForm_only - " + respColumnValueParentForm_only);

						if ((respColumnValueParentForm_only != null) && (!"".equals(respColumnValueParentForm_only))) {

							// The name comes from fnd_responsibility_tl, preferring the US or
							// AMERICAN translation.
							String responsibilityName = getResponsibilityName(Long.parseLong(respColumnValueParentForm_only), Long.parseLong(parentFormAppValue_only), db);
							String respEntitlementFullName = responsibilityName + "-" + AppFullName;
							logger.info(this.className + " : " + methodName + ":: respEntitlementFullName - " + respEntitlementFullName);
							// Removes "<parent table>_" from the field name, leaving "RESP_NAME"
							// as the duty attribute name.
							String resp_entitlement_column_name = respColumnNameParentForm.substring(parentFormName.length() + 1);
							logger.info(this.className + " : " + methodName + ":: resp_entitlement_column_name - " + resp_entitlement_column_name);
							targetSystemEntitlement = new DutyType();
							targetSystemEntitlement.setAttributes(null);
							targetSystemEntitlement.setName("Responsibility");
							Duty targetSystemRespData = createDuty(resp_entitlement_column_name, respEntitlementFullName, targetSystemEntitlement, sdsCtxRegID);
							entitlementRecs.add(targetSystemRespData);
						}
					}

					// parent Form role process to get entitlement name for
					// pull_ent case

					String roleColumnValueParentForm = ParentFormDataResultSet.getStringValue(roleColumnNameParentForm);
					logger.info(this.className + " : " + methodName + ":: roleColumnValueParentForm - " + roleColumnValueParentForm);

					String roleColumnValueParentForm_only = getEntitlementNameFromProcessFormValue(roleColumnValueParentForm);
					logger.info(this.className + " : " + methodName + ":: roleColumnValueParentForm_only - " + roleColumnValueParentForm_only);

					if ((roleColumnValueParentForm_only != null) && (!"".equals(roleColumnValueParentForm_only))) {
						// The role value's third token is a role name, looked up in wf_local_roles
						// for its display name.
						String roleEntitlementFullName = getRoleDisplayName(roleColumnValueParentForm_only, db);
						logger.info(this.className + " : " + methodName + ":: roleEntitlementFullName - " + roleEntitlementFullName);
						String role_entitlement_column_name = roleColumnNameParentForm.substring(parentFormName.length() + 1);
						logger.info(this.className + " : " + methodName + ":: role_entitlement_column_name - " + role_entitlement_column_name);
						targetSystemEntitlement = new DutyType();
						targetSystemEntitlement.setAttributes(null);
						targetSystemEntitlement.setName("Role");
						Duty targetSystemRoleData = createDuty(role_entitlement_column_name, roleEntitlementFullName, targetSystemEntitlement, sdsCtxRegID);
						entitlementRecs.add(targetSystemRoleData);
					}

				}
			} catch (tcAPIException tcae) {
				logger.error("====================================================");
				logger.error(this.className + " : " + methodName + ":: Error Message - " + tcae.getMessage());
				logger.error("====================================================");
				throw new RuntimeException(tcae.getMessage(), tcae);
			} catch (tcNotAtomicProcessException tnap) {
				logger.error("====================================================");
				logger.error(this.className + " : " + methodName + ":: Error Message - " + tnap.getMessage());
				logger.error("====================================================");
				throw new RuntimeException(tnap.getMessage(), tnap);
			} catch (tcFormNotFoundException tffe) {
				logger.error("====================================================");
				logger.error(this.className + " : " + methodName + ":: Error Message - " + tffe.getMessage());
				logger.error("====================================================");
				throw new RuntimeException(tffe.getMessage(), tffe);
			} catch (tcProcessNotFoundException tpnfe) {
				logger.error("====================================================");
				logger.error(this.className + " : " + methodName + ":: Error Message - " + tpnfe.getMessage());
				logger.error("====================================================");
				throw new RuntimeException(tpnfe.getMessage(), tpnfe);
			} catch (tcColumnNotFoundException e) {
				// ignore
				logger.warn(this.className + " : " + methodName + ":: Warning Message - " + "Entitlement Column not found in parent form");
			} catch (Exception e) {
				logger.error("====================================================");
				logger.error(this.className + " : " + methodName + ":: Error Message - " + e.getMessage());
				logger.error("====================================================");
				throw new RuntimeException(e.getMessage(), e);
			}
			// The child form keys are expected as a list of key strings. A null list makes the
			// loop below fail, and the general catch rethrows that as RuntimeException.
			List childFormKeys = (ArrayList) inputData.get("ChildFormsList");
			List EntitlementFields = (ArrayList) inputData.get("EntitlementFieldsList");
			try {
				// Each child form adds its duties to the same list as the parent form.
				for (int childFormIndex = 0; childFormIndex < childFormKeys.size(); childFormIndex++) {
					logger.info(this.className + " : " + methodName + ":: childFormIndex - " + childFormIndex);
					String childFormKeyString = (String) childFormKeys.get(childFormIndex);
					logger.info(this.className + " : " + methodName + ":: childFormKeyString - " + childFormKeyString);
					if ((childFormKeyString != null) && (!"".equals(childFormKeyString))) {
						// get name for this child form by corresponding key
						String childFormName = getFormNameFromKey(formDefinitionIntf, childFormKeyString);
						logger.info(this.className + " : " + methodName + ":: childFormName - " + childFormName);
						// An empty table name means the key matched no form, and that child form
						// is skipped.
						if ((childFormName != null) && (!"".equals(childFormName))) {
							String childFormEntitlementName = null;
							String childFormAppName = childFormName + "_APP_NAME";
							logger.info(this.className + " : " + methodName + ":: childFormAppName - " + childFormAppName);
							// A new DutyType per child form; every duty of that form shares it.
							targetSystemEntitlement = new DutyType();
							targetSystemEntitlement.setAttributes(null);

							// The table name suffix decides the duty kind: _RSP, _RESP, _RSCP,
							// _RSO and _RSCO are responsibilities, _RLS, _RLCP, _RLO and _RLCO are
							// roles. A form with any other suffix keeps a null field name and adds
							// no duties.
							if ((childFormName.endsWith("_RSP")) || (childFormName.endsWith("_RESP")) || (childFormName.endsWith("_RSCP")) || (childFormName.endsWith("_RSO")) || (childFormName.endsWith("_RSCO"))) {
								targetSystemEntitlement.setName("Responsibility");
								childFormEntitlementName = childFormName + "_RESP_NAME";
							} else if ((childFormName.endsWith("_RLS")) || (childFormName.endsWith("_RLCP")) || (childFormName.endsWith("_RLO")) || (childFormName.endsWith("_RLCO"))) {
								targetSystemEntitlement.setName("Role");
								childFormEntitlementName = childFormName + "_ROLE_NAME";

							}

							logger.info(this.className + " : " + methodName + ":: childFormEntitlementName - " + childFormEntitlementName);

							// The field name is non-null only when one of the suffix groups
							// matched.
							if ((childFormEntitlementName != null) && (!"".equals(childFormEntitlementName))) {
								// The key string was only checked for being non-empty; a
								// non-numeric key throws NumberFormatException, which the general
								// catch rethrows.
								long childFormKey = Long.parseLong(childFormKeyString);

								tcResultSet childFormDataResultSet = null;

								// Child rows are read only for provisioning; for approval the
								// result stays null and the child form adds nothing.
								if (processType.equalsIgnoreCase("Provisioning")) {
									childFormDataResultSet = formInstanceIntf.getProcessFormChildData(childFormKey, orc_key);
								} else
								if (processType.equalsIgnoreCase("Approval")) {
									childFormDataResultSet = null;
								}

								// One duty can be created per child row.
								if (childFormDataResultSet != null) {
									int childFormFieldValueRowCount = childFormDataResultSet.getRowCount();
									logger.info(this.className + " : " + methodName + ":: childFormFieldValueRowCount - " + childFormFieldValueRowCount);

									for (int childFormFieldValueIndex = 0; childFormFieldValueIndex < childFormFieldValueRowCount; childFormFieldValueIndex++) {
										logger.info(this.className + " : " + methodName + ":: childFormFieldValueIndex - " + childFormFieldValueIndex);
										String AppFullName = "";
										String entitlementFullName = "";

										childFormDataResultSet.goToRow(childFormFieldValueIndex);

										// A child form lacking this field throws
										// tcColumnNotFoundException, which stops the loop over all
										// remaining child forms; duties already added are kept.
										String childFormEntitlementFieldValue = childFormDataResultSet.getStringValue(childFormEntitlementName);
										logger.info(this.className + " : " + methodName + ":: childFormEntitlementFieldValue - " + childFormEntitlementFieldValue);

										String childFormEntitlementFieldValue_only = getEntitlementNameFromProcessFormValue(childFormEntitlementFieldValue);
										logger.info(this.className + " : " + methodName + ":: childFormEntitlementFieldValue_only - " + childFormEntitlementFieldValue_only);

										String childFormAppValue = childFormDataResultSet.getStringValue(childFormAppName);
										logger.info(this.className + " : " + methodName + ":: childFormAppValue - " + childFormAppValue);

										// The application id is the second token of the
										// entitlement value, for example "1~20~300" gives 20; the
										// application column read above is only logged.
										String childFormAppValue_only = getAppShortNameFromProcessFormValue(childFormEntitlementFieldValue);
										logger.info(this.className + " : " + methodName + ":: childFormAppValue_only - " + childFormAppValue_only);

										// Both the entitlement id and the application id are
										// required, even for roles, where the application id is
										// not looked up.
										if ((childFormEntitlementFieldValue_only != null) && (!"".equals(childFormEntitlementFieldValue_only)) && (childFormAppValue_only != null) && (!"".equals(childFormAppValue_only))) {
											// The suffix is tested again because the duty value is
											// built differently for each kind:
											// "<responsibility>-<application>" for
											// responsibilities, the role display name for roles.
											if ((childFormName.endsWith("_RSP")) || (childFormName.endsWith("_RESP")) || (childFormName.endsWith("_RSCP")) || (childFormName.endsWith("_RSO")) || (childFormName.endsWith("_RSCO"))) {

												AppFullName = getAppFullName(db, Long.parseLong(childFormAppValue_only));
												String responsibilityName = getResponsibilityName(Long.parseLong(childFormEntitlementFieldValue_only), Long.parseLong(childFormAppValue_only), db);
												entitlementFullName = responsibilityName + "-" + AppFullName;
											} else if ((childFormName.endsWith("_RLS")) || (childFormName.endsWith("_RLCP")) || (childFormName.endsWith("_RLO")) || (childFormName.endsWith("_RLCO"))) {
												entitlementFullName = getRoleDisplayName(childFormEntitlementFieldValue_only, db);

											}
											logger.info(this.className + " : " + methodName + ":: entitlementFullName - " + entitlementFullName);
											// Gives "RESP_NAME" or "ROLE_NAME", which match the
											// attribute names used on the request path.
											String entitlement_column_name = childFormEntitlementName.substring(childFormName.length() + 1);
											logger.info(this.className + " : " + methodName + ":: entitlement_column_name - " + entitlement_column_name);
											// entitlementFullName stays "" only if neither suffix
											// group matches, which the earlier suffix test already
											// excludes.
											Duty targetSystemRespData = createDuty(entitlement_column_name, entitlementFullName, targetSystemEntitlement, sdsCtxRegID);
											entitlementRecs.add(targetSystemRespData);
										}
									}
								}
							}
						}
					}
				}
			} catch (tcAPIException tcae) {
				logger.error("====================================================");
				logger.error(this.className + " : " + methodName + ":: Error Message - " + tcae.getMessage());
				logger.error("====================================================");
				throw new RuntimeException(tcae.getMessage(), tcae);
			} catch (tcColumnNotFoundException tcnfe) {
				// Only a warning is logged, so the SoD input is built from whatever duties were
				// collected before the missing column.
				logger.warn(this.className + " : " + methodName + ":: Warning Message - " + "Entitlement Column not found in child form");
			} catch (tcProcessNotFoundException tpnfe) {
				logger.error("====================================================");
				logger.error(this.className + " : " + methodName + ":: Error Message - " + tpnfe.getMessage());
				logger.error("====================================================");
				throw new RuntimeException(tpnfe.getMessage(), tpnfe);
			} catch (tcFormNotFoundException tffe) {
				logger.error("====================================================");
				logger.error(this.className + " : " + methodName + ":: Error Message - " + tffe.getMessage());
				logger.error("====================================================");
				throw new RuntimeException(tffe.getMessage(), tffe);
			} catch (Exception e) {
				logger.error("====================================================");
				logger.error(this.className + " : " + methodName + ":: Error Message - " + e.getMessage());
				logger.error("====================================================");
				throw new RuntimeException(e.getMessage(), e);
			}

			// set user details for approval

			if (processType.equalsIgnoreCase("Approval")) {
				logger.info(this.className + " : " + methodName + "::  - Approval");

				// For approvals each target system user's "ID" attribute is the login id used to
				// find that user's provisioned user resource.
				ArrayList targetSystemUsers = (ArrayList) inputData.get("Target System User");
				if ((targetSystemUsers != null) && (targetSystemUsers.size() > 0)) {
					logger.info(this.className + " : " + methodName + ":: targetSystemUsers is not null");

					Iterator itr = targetSystemUsers.iterator();
					while (itr.hasNext()) {
						User targetSystemUser = (User) itr.next();
						Attribute[] userAttributes = targetSystemUser.getAttributes();
						if (userAttributes != null) {
							logger.info(this.className + " : " + methodName + "::  - targetSystemUsers is not null");
							String userName = null;
							// The first attribute named "ID", ignoring case, supplies the login
							// id.
							for (int i = 0; i < userAttributes.length; i++) {
								Attribute userAttribute = userAttributes[i];
								String attrName = userAttribute.getName();
								logger.info(this.className + " : " + methodName + ":: Attribute Name: " + attrName);
								if (attrName.equalsIgnoreCase("ID")) {
									userName = userAttribute.getValue();
									break;
								}
							}
							logger.info(this.className + " : " + methodName + ":: User Name: " + userName);
							// Users without an "ID" value add no duties.
							if ((userName != null) && !("".equals(userName))) {
								// The same list is passed in and returned, so duties found for
								// several users accumulate in one list, and that list is later
								// given to every user.
								entitlementRecs = getDutyListFromProcessForm(Long.parseLong(parentFormKey), Long.parseLong(connectorITResKey), userName,  ITResInstanceIntf,  lookupIntf,  objIntf,  formInstanceIntf,  formDefinitionIntf,  userIntf,  db,  sdsCtxRegID, entitlementRecs);
							}
						} else {
							logger.info(this.className + " : " + methodName + ":: userAttributes is null");
						}
					}
				} else {
					logger.info(this.className + " : " + methodName + ":: targetSystemUsers is null");
				}
			} else {
				logger.info(this.className + " : " + methodName + ":: Provisioning");
			}

		} finally {
			// The connection is closed even when a step above throws; a failure while closing is
			// only logged.
			if (db != null) {
				try {
					db.close();
				} catch (SQLException e) {
					logger.error(this.className + " : " + methodName + ":: Error while closing the connection with Target Application System i.e. EBS");
				}
			}
			// Only the form definition service is closed here.
			if (formDefinitionIntf != null)
				formDefinitionIntf.close();
		}

		// convert list to static array in targetSystemEntitlementDataRecs
		int respRowCount = entitlementRecs.size();
		// The list is copied into a plain array because Duty lists are set on users as arrays.
		targetSystemEntitlementDataRecs = new Duty[respRowCount];
		for (int dutyIndex = 0; dutyIndex < respRowCount; dutyIndex++) {
			targetSystemEntitlementDataRecs[dutyIndex] = (Duty) entitlementRecs.get(dutyIndex);
		}

		// set user details in input data for SoD
		List targetSystemUsers = getUserDetails(inputData);
		// Each user gets the same duty array; with no users the method returns null.
		if ((targetSystemUsers != null) && (targetSystemUsers.size() > 0)) {
			Iterator itr = targetSystemUsers.iterator();
			SoDAnalysisInput sodInputElem;

			sodInput = new SoDAnalysisInput[targetSystemUsers.size()];
			int SoDAnalysisInputIndex = 0;

			while (itr.hasNext()) {
				User targetSystemUser = (User) itr.next();
				// Sets the duties on the User object taken from inputData.
				targetSystemUser.setDutyList(targetSystemEntitlementDataRecs);
				sodInputElem = new SoDAnalysisInput();
				sodInputElem.setUser(targetSystemUser);
				sodInput[SoDAnalysisInputIndex++] = sodInputElem;
			}
		}

		logger.debug(this.className + " : " + methodName + ":: FINISHED");
		return sodInput;
	}

	@Override
	public String transformOutput(SoDAnalysisResult sodResult) {
		final String methodName = "transformOutput";
		logger.debug(this.className + " : " + methodName + ":: STARTED");

		String resultType = sodResult.getInputType();
		logger.info(this.className + " : " + methodName + ":: +++++++++++++++++ resultType - " + resultType);

		Violation[] violations = sodResult.getViolationList();
		for (int i = 0; i < violations.length; i++) {
			logger.info(this.className + " : " + methodName + ":: +++++++++++++++++ violation[" + i + "] - " + violations[i].toString());
		}

		logger.debug(this.className + " : " + methodName + ":: FINISHED");

		return null;
	}

	/**
	 * Renames the attributes of one analysis input to the names of this component's attribute
	 * definitions. Duties given directly are transformed by transformDutyList. Without duties, the
	 * user's attributes and its duty list are renamed instead, and the same User object is
	 * modified and placed in the new input. Either duties or a user has to be present.
	 */
	@Override
	public SoDAnalysisInput transformSoDAnalysisInput(SoDAnalysisInput soDAnalysisInput, SystemContext idmSysCtx, SystemContext sodEngineCtx, CallBackIdMOper idmCallback, SILContext silContext) throws SILServiceComponentException {
		final String methodName = "transformSoDAnalysisInput";
		logger.debug(this.className + " : " + methodName + ":: STARTED");
		SoDAnalysisInput transformedAnalysisInput = new SoDAnalysisInput();
		// Only the retry interval is copied; the other fields are set below from the transformed
		// data.
		transformedAnalysisInput.setRetryInterval(soDAnalysisInput.getRetryInterval());

		Duty[] duties = soDAnalysisInput.getDuties();
		logger.debug(this.className + " : " + methodName + ":: duties = " + duties);
		// Direct duties take precedence, and the user is then not copied into the new input.
		if (duties != null) {
			transformedAnalysisInput.setDuties(transformDutyList(duties, idmSysCtx, sodEngineCtx, silContext));
		} else {
			// When duties are null the user is read without a null check, so the input has to
			// carry a user.
			User user = soDAnalysisInput.getUser();
			logger.debug(this.className + " : " + methodName + ":: user - " + user);

			Attribute[] userAttributes = user.getAttributes();
			logger.debug(this.className + " : " + methodName + ":: userAttributes - " + userAttributes);

			// Collects only the user attributes that match a user-type definition; the others are
			// left out of the transformed user.
			ArrayList transformedUserAttributes = new ArrayList();

			if (userAttributes != null) {
				for (int i = 0; i < userAttributes.length; i++) {
					// Each user attribute is compared with every definition, so it can be added
					// more than once if several definitions match.
					for (int j = 0; j < this.attributes.length; j++) {
						logger.debug(this.className + " : " + methodName + ":: attributes[j].isUserType() - " + this.attributes[j].isUserType());
						if (this.attributes[j].isUserType()) {
							logger.debug(this.className + " : " + methodName + ":: (attributes[j].getSourceIdMAttributes()) - " + this.attributes[j].getSourceIdMAttributes());
							// Definitions without source attributes are skipped; only the first
							// source attribute of each definition is compared.
							if ((this.attributes[j].getSourceIdMAttributes() != null) && (this.attributes[j].getSourceIdMAttributes().length > 0)) {
								// For example a definition named "LoginName" whose first source
								// attribute is "ID" matches a user attribute "id", which is then
								// renamed to "LoginName".
								String sourceAttribute = this.attributes[j].getSourceIdMAttributes()[0].getName();
								logger.debug(this.className + " : " + methodName + ":: sourceAttribute - " + sourceAttribute);
								// Names are compared ignoring case, and a user attribute without a
								// name never matches.
								if ((userAttributes[i].getName() == null) || (!(userAttributes[i].getName().equalsIgnoreCase(sourceAttribute)))) {
									continue;
								}

								// The original Attribute object is renamed in place rather than
								// copied, so later definitions in this loop compare against its
								// new name.
								Attribute transUserAttribute = userAttributes[i];
								if (transUserAttribute != null) {
									// The definition name replaces the source name; the value is
									// kept.
									transUserAttribute.setName(this.attributes[j].getName());
									transformedUserAttributes.add(transUserAttribute);
								}
							}
						}
					}
				}

			}

			// The list is copied into an array because User stores its attributes as an array.
			Attribute[] transformedUserAttrs = new Attribute[transformedUserAttributes.size()];

			for (int j = 0; j < transformedUserAttributes.size(); j++) {
				transformedUserAttrs[j] = (Attribute) transformedUserAttributes.get(j);
			}

			// Unmatched attributes are dropped from the user at this point.
			user.setAttributes(transformedUserAttrs);

			// The user's own duty list is renamed with the same rules as direct duties.
			user.setDutyList(transformDutyList(user.getDutyList(), idmSysCtx, sodEngineCtx, silContext));

			transformedAnalysisInput.setUser(user);
		}

		logger.debug(this.className + " : " + methodName + ":: FINISHED");
		return transformedAnalysisInput;
	}

	@Override
	public SoDAnalysisResult transformSoDAnalysisResult(SoDAnalysisResult soDAnalysisResult, SystemContext idmSysCtx, SystemContext sodEngineCtx, CallBackIdMOper idmCallback) {
		return null;
	}

	/**
	 * Wraps one entitlement as a Duty with a single attribute, for example name "RESP_NAME" and
	 * value "Clerk-Ledger". It sets the given duty type and the source datastore context id. The
	 * DutyType object is not copied, so duties built with the same type share it.
	 */
	private Duty createDuty(String entitlement_column_name, String entitlementFullName, DutyType targetSystemResp, long sdsCtxRegID) {
		final String methodName = "createDuty";
		logger.debug(this.className + " : " + methodName + ":: STARTED");
		Duty targetSystemRespData = new Duty();
		Attribute[] dutyAttrs = new Attribute[1];
		Attribute dutyattr = new Attribute();
		dutyattr.setName(entitlement_column_name);
		dutyattr.setValue(entitlementFullName);
		dutyAttrs[0] = dutyattr;
		targetSystemRespData.setAttributes(dutyAttrs);
		targetSystemRespData.setDutyType(targetSystemResp);
		targetSystemRespData.setSourceDatastoreContextRegID(sdsCtxRegID);

		logger.debug(this.className + " : " + methodName + ":: FINISHED");
		return targetSystemRespData;
	}

	private String getAppFullName(Connection db, String AppShortName) {
		final String methodName = "getAppFullName";
		logger.debug(this.className + " : " + methodName + ":: STARTED");
		String AppFullName = "";
		try {
			PreparedStatement statement = db.prepareStatement("select APPLICATION_NAME from FND_APPLICATION_TL, FND_APPLICATION where FND_APPLICATION_TL.APPLICATION_ID=FND_APPLICATION.APPLICATION_ID and FND_APPLICATION.APPLICATION_SHORT_NAME=? and LANGUAGE=? ");
			statement.setString(1, AppShortName);
			statement.setString(2, "US");
			ResultSet appResult = statement.executeQuery();

			if (appResult.next()) {
				AppFullName = appResult.getString("APPLICATION_NAME");
			}
			statement.close();
			appResult.close();
		} catch (SQLException se) {

			logger.error("====================================================");
			logger.error(this.className + " : " + methodName + ":: Error Message - " + se.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(se.getMessage(), se);
		}

		logger.debug(this.className + " : " + methodName + ":: FINISHED");
		return AppFullName;
	}

	/**
	 * Returns APPLICATION_NAME of the application with this id in language "US", or "" when no row
	 * matches. Only the first row is read. SQLException propagates to the caller, and the
	 * statement and result set are closed in finally.
	 */
	private String getAppFullName(Connection db, long applicationId) throws SQLException {
		final String methodName = "getAppFullName";
		logger.debug(this.className + " : " + methodName + ":: STARTED");
		String appFullName = "";
		PreparedStatement statement = null;
		ResultSet appResult = null;

		try {
			// The join on APPLICATION_ID links the translated name table with the application
			// table.
			statement = db.prepareStatement("select APPLICATION_NAME from FND_APPLICATION_TL, FND_APPLICATION where FND_APPLICATION_TL.APPLICATION_ID=FND_APPLICATION.APPLICATION_ID and FND_APPLICATION.APPLICATION_ID=? and LANGUAGE=? ");
			statement.setLong(1, applicationId);
			statement.setString(2, "US");
			appResult = statement.executeQuery();

			// With no match the initial empty string is returned, so callers concatenate "" as the
			// application part.
			if (appResult.next()) {
				appFullName = appResult.getString("APPLICATION_NAME");
			}
		} finally {
			if (appResult != null)
				appResult.close();
			if (statement != null)
				statement.close();
		}

		logger.debug(this.className + " : " + methodName + ":: FINISHED");
		return appFullName;
	}

	/**
	 * Returns the second "~"-separated token, trimmed. For example "1~20~300" gives "20", and
	 * "1~~20" gives "20" as well because StringTokenizer skips empty tokens. Null, an empty string
	 * and a value with a single token are returned unchanged, so "abc" gives "abc".
	 */
	private String getAppShortNameFromProcessFormValue(String pInput) {

		final String methodName = "getAppShortNameFromProcessFormValue";
		logger.debug(this.className + " : " + methodName + ":: STARTED");
		logger.debug(this.className + " : " + methodName + ":: pInput - " + pInput);
		if ((pInput != null) && (!"".equals(pInput))) {
			// The first token is consumed only to reach the second one.
			StringTokenizer token = new StringTokenizer(pInput, "~");
			if (token.hasMoreTokens()) {
				logger.debug(this.className + " : " + methodName + ":: First Token - " + token.nextToken());
			}
			// Without a second token pInput keeps its original value.
			if (token.hasMoreTokens()) {
				pInput = token.nextToken().trim();
				logger.debug(this.className + " : " + methodName + ":: pInput as Last Token - " + pInput);
			}

		}

		logger.debug(this.className + " : " + methodName + ":: FINISHED");
		return pInput;
	}

	/**
	 * Opens a JDBC connection to the target database from the connector IT resource parameters:
	 * "JDBC URL" gives the url, plus the Oracle driver class when the URL contains "oracle";
	 * "Admin ID" gives the username and "Admin Password" the password. The caller owns the
	 * connection and has to close it. IT resource API errors are rethrown as RuntimeException,
	 * connection errors as SILServiceComponentException.
	 */
	private Connection getDBContext(tcITResourceInstanceOperationsIntf ITResInstanceIntf, String connectorITResKey) throws SILServiceComponentException {
		final String methodName = "getDBContext";
		logger.debug(this.className + " : " + methodName + ":: STARTED");
		Map param = new HashMap();
		try {

			// A null or non-numeric key throws NumberFormatException, which none of the catches
			// below handles.
			long plITResourceInstanceKey = Long.parseLong(connectorITResKey);
			tcResultSet ITResParametersResultSet = ITResInstanceIntf.getITResourceInstanceParameters(plITResourceInstanceKey);
			int ITResRowcount = ITResParametersResultSet.getRowCount();
			String key;
			String value;
			for (int ITResIndex = 0; ITResIndex < ITResRowcount; ITResIndex++) {
				ITResParametersResultSet.goToRow(ITResIndex);

				key = ITResParametersResultSet.getStringValue("IT Resources Type Parameter.Name");

				value = ITResParametersResultSet.getStringValue("IT Resources Type Parameter Value.Value");

				// Parameter names are compared ignoring case, and other parameters are ignored.
				if ("JDBC URL".equalsIgnoreCase(key)) {
					param.put("url", value);
					// The driver entry is added only for URLs containing "oracle"; other URLs
					// reach connectToDB without one.
					if (value.contains("oracle")) {
						param.put("driver", "oracle.jdbc.driver.OracleDriver");
					}
				} else if ("Admin ID".equalsIgnoreCase(key))
					param.put("username", value);
				else if ("Admin Password".equalsIgnoreCase(key)) {
					param.put("password", value);
				}
			}

		} catch (tcAPIException tcae) {

			logger.error("====================================================");
			logger.error(this.className + " : " + methodName + ":: Error Message - " + tcae.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(tcae.getMessage(), tcae);
		} catch (tcColumnNotFoundException e) {

			logger.error("====================================================");
			logger.error(this.className + " : " + methodName + ":: Error Message - " + e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e.getMessage(), e);
		} catch (tcITResourceNotFoundException e) {

			logger.error("====================================================");
			logger.error(this.className + " : " + methodName + ":: Error Message - " + e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e.getMessage(), e);
		}
		new DBOperationsTest();
		Connection dataBase;
		try {
			// connectToDB receives the map with the keys "url", "driver", "username" and
			// "password", each set only if the matching parameter was found.
			dataBase = DBOperationsTest.connectToDB(param);
		} catch (SILInfrastructureException silie) {
			logger.error("====================================================");
			logger.error(this.className + " : " + methodName + ":: Error Message - " + "Error connecting to EBS Schema : " + silie.getMessage());
			logger.error("====================================================");
			throw new SILServiceComponentException("Error connecting to EBS Schema : " + silie.getMessage(), silie);
		}

		logger.debug(this.className + " : " + methodName + ":: FINISHED");
		return dataBase;
	}

	/**
	 * Returns the third "~"-separated token, trimmed; callers use it as a responsibility id or
	 * role name. For example "1~20~300" gives "300". Null, an empty string and values with fewer
	 * than three tokens are returned unchanged, so "1~20" gives "1~20".
	 */
	private String getEntitlementNameFromProcessFormValue(String pInput) {

		final String methodName = "getEntitlementNameFromProcessFormValue";
		logger.debug(this.className + " : " + methodName + ":: STARTED");
		logger.debug(this.className + " : " + methodName + ":: pInput - " + pInput);
		if ((pInput != null) && (!"".equals(pInput))) {
			// The first two tokens are consumed and only logged.
			StringTokenizer token = new StringTokenizer(pInput, "~");
			if (token.hasMoreTokens()) {
				logger.debug(this.className + " : " + methodName + ":: First Token - " + token.nextToken());
			}
			if (token.hasMoreTokens()) {
				logger.debug(this.className + " : " + methodName + ":: Second Token - " + token.nextToken());
			}
			// Without a third token pInput keeps its original value.
			if (token.hasMoreTokens()) {
				pInput = token.nextToken().trim();
				logger.debug(this.className + " : " + methodName + ":: pInput as Last Token - " + pInput);
			}

		}

		logger.debug(this.className + " : " + methodName + ":: FINISHED");
		return pInput;
	}

	/**
	 * Looks up a form by its key and returns its table name, which is the prefix of the form's
	 * field names. The name is read from the current row of the search result. API and column
	 * errors are rethrown as RuntimeException.
	 */
	private String getFormNameFromKey(tcFormDefinitionOperationsIntf formDefinitionIntf, String formKey) {
		final String methodName = "getFormNameFromKey";
		logger.debug(this.className + " : " + methodName + ":: STARTED");
		String formName = "";
		Map formMap = new HashMap();
		// The key is passed as a string filter on "Structure Utility.Key".
		formMap.put("Structure Utility.Key", formKey);
		try {

			tcResultSet formsResultSet = formDefinitionIntf.findForms(formMap);

			// The name is read without moving to a row, so the search result's current row
			// supplies it.
			formName = formsResultSet.getStringValue("Structure Utility.Table Name");

		} catch (tcAPIException tcae) {

			logger.error("====================================================");
			logger.error(this.className + " : " + methodName + ":: Error Message - " + tcae.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(tcae.getMessage(), tcae);
		} catch (tcColumnNotFoundException tcnfe) {

			logger.error("====================================================");
			logger.error(this.className + " : " + methodName + ":: Error Message - " + tcnfe.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(tcnfe.getMessage(), tcnfe);
		}

		logger.debug(this.className + " : " + methodName + ":: FINISHED");
		return formName;
	}

	/**
	 * Builds a map from IT resource parameter name to value. The name is read from the field-name
	 * column, or from "IT Resources Type Parameter.Name" when that column is missing. Rows with a
	 * null name or value are left out. A null service, a non-positive key, an empty result or a
	 * missing value column ends in RuntimeException.
	 */
	private Hashtable<String, String> getITresourceDetails(tcITResourceInstanceOperationsIntf itResOper, long itResourceKey) {
		final String methodName = "getITresourceDetails";
		logger.debug(this.className + " : " + methodName + ":: STARTED");
		Hashtable<String, String> itResourceDataMap = new Hashtable<String, String>();
		tcResultSet resultSet = null;

		if (itResOper == null) {
			throw new RuntimeException("tcITResourceInstanceOperationsIntf object is null");
		}

		// Keys of zero or below are rejected before any API call.
		if (itResourceKey <= 0) {
			throw new RuntimeException("IT Resource Key can't be less than or equal to zero");
		}

		try {
			logger.debug(this.className + " : " + methodName + " : " + "IT Resource Key :" + itResourceKey);
			resultSet = itResOper.getITResourceInstanceParameters(itResourceKey);
			// An empty parameter set is an error here, whereas the caller also tests for an empty
			// map.
			if ((resultSet == null) || (resultSet.isEmpty()))
				throw new RuntimeException("IT Resource resultset is null");

			for (int i = 0; i < resultSet.getRowCount(); i++) {
				resultSet.goToRow(i);

				String itResourceAttrName = null;
				String itResourceAttrValue = null;
				try {
					// Two column names are tried for the parameter name, so either result layout
					// is accepted.
					itResourceAttrName = resultSet.getStringValue("IT Resource Type Definition.IT Resource Type Parameter.Field Name");
				} catch (tcColumnNotFoundException e) {
					// If the fallback column is missing too, the exception reaches the outer catch
					// and becomes RuntimeException.
					itResourceAttrName = resultSet.getStringValue("IT Resources Type Parameter.Name");
					logger.debug(this.className + " : " + methodName + " : " + "itResourceAttrName = " + itResourceAttrName);
					logger.debug(this.className + " : " + methodName + " : " + "Inside the exception block,IT Resource Type Definition.IT Resource Type Parametr.Field Name is not found");
				}
				try {
					// The value column is required; its absence is thrown inside the try, so the
					// outer catch rethrows it as RuntimeException.
					itResourceAttrValue = resultSet.getStringValue("IT Resource.Parameter.Value");
				} catch (tcColumnNotFoundException e) {
					logger.error(this.className + " : " + methodName + " : " + "column IT Resource.Parameter.Value not found");
					logger.error(this.className + " : " + methodName + " : " + e.getMessage());
					throw new SILServiceComponentException(e.getMessage());
				}
				// Pairs with a null name or value are skipped; Hashtable accepts neither null keys
				// nor null values.
				if ((itResourceAttrName != null) && (itResourceAttrValue != null)) {
					itResourceDataMap.put(itResourceAttrName, itResourceAttrValue);
				}
			}
		} catch (Exception e) {

			logger.error("====================================================");
			logger.error(this.className + " : " + methodName + ":: Error Message - " + e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e.getMessage(), e);
		}

		logger.debug(this.className + " : " + methodName + ":: FINISHED");
		return itResourceDataMap;
	}

	/**
	 * Returns the name of the responsibility with this id and application id from
	 * fnd_responsibility_tl. A null connection throws RuntimeException without a message.
	 * SQLException from the query is rethrown as RuntimeException; an SQLException while closing
	 * propagates as declared.
	 */
	private String getResponsibilityName(long pRespId, long pAppId, Connection db) throws SQLException {
		final String methodName = "getResponsibilityName";

		logger.debug(this.className + " : " + methodName + ":: STARTED");
		logger.info(this.className + " : " + methodName + "::" + "pRespId : " + pRespId);
		logger.info(this.className + " : " + methodName + "::" + "pAppId : " + pAppId);

		// The connection is checked before any statement is prepared.
		if (db == null) {
			logger.error("====================================================");
			logger.error(this.className + " : " + methodName + ":: Error Message - Database connection is null");
			logger.error("====================================================");
			throw new RuntimeException();
		}

		String responsibilityName = null;
		PreparedStatement statement = null;
		ResultSet appResult = null;
		// prefer the US / AMERICAN translation, otherwise keep the last row read
		try {
		// Rows with other languages are read too, so a responsibility without a US or AMERICAN row
		// still gets a name.
		statement = db
				.prepareStatement("SELECT responsibility_name,LANGUAGE FROM fnd_responsibility_tl WHERE responsibility_id=? AND application_id=?");
		statement.setLong(1, pRespId);
		statement.setLong(2, pAppId);
		appResult = statement.executeQuery();
		// For example rows (F, "Alpha") then (US, "Beta") give "Beta" and stop, rows (F, "Alpha")
		// then (D, "Gamma") give "Gamma", and no rows give null, which callers concatenate as the
		// text "null".
		while(appResult.next()){
		responsibilityName = appResult.getString("responsibility_name");
		String lang = appResult.getString("LANGUAGE");
		if ("US".equalsIgnoreCase(lang) || "AMERICAN".equalsIgnoreCase(lang) ) {
			responsibilityName = appResult.getString("responsibility_name");
			break;
		}}
		} catch (SQLException se) {

			logger.error("====================================================");
			logger.error(this.className + " : " + methodName + ":: Error Message - " + se.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(se.getMessage(), se);
		} finally {
			if (appResult != null)
				appResult.close();
			if (statement != null)
				statement.close();
		}

		logger.debug(this.className + " : " + methodName + " :: responsibilityName : " + responsibilityName);
		logger.debug(this.className + " : " + methodName + ":: FINISHED");
		return responsibilityName;
	}

	/**
	 * Returns the display name of the role with this name from wf_local_roles, limited to
	 * orig_system 'UMX'. A null connection throws RuntimeException without a message. It returns
	 * null when no row matches, and callers skip roles whose display name is null or empty.
	 */
	private String getRoleDisplayName(String roleName, Connection db) throws SQLException {
		final String methodName = "getRoleDisplayName";

		logger.debug(this.className + " : " + methodName + ":: STARTED");
		logger.info(this.className + " : " + methodName + "::" + "roleName : " + roleName);

		if (db == null) {
			logger.error("====================================================");
			logger.error(this.className + " : " + methodName + ":: Error Message - Database connection is null");
			logger.error("====================================================");
			throw new RuntimeException();
		}

		String roleDisplayName = null;
		PreparedStatement statement = null;
		ResultSet appResult = null;
		// prefer the US / AMERICAN translation, otherwise keep the last row read
		try {
		// The role is matched by its name, the third token of the encoded form value.
		statement = db
				.prepareStatement("SELECT display_name, LANGUAGE FROM wf_local_roles WHERE name=? and orig_system = 'UMX'");
		statement.setString(1, roleName);
		appResult = statement.executeQuery();
		// As with responsibilities, a US or AMERICAN row wins and otherwise the last row read is
		// kept.
		while(appResult.next()){
		roleDisplayName = appResult.getString("display_name");
		String lang = appResult.getString("LANGUAGE"); 
		if ("US".equalsIgnoreCase(lang) || "AMERICAN".equalsIgnoreCase(lang) ) {
			roleDisplayName = appResult.getString("display_name");
			break;
		}}
	} catch (SQLException se) {

			logger.error("====================================================");
			logger.error(this.className + " : " + methodName + ":: Error Message - " + se.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(se.getMessage(), se);
		} finally {
			if (appResult != null)
				appResult.close();
			if (statement != null)
				statement.close();
		}

		logger.debug(this.className + " : " + methodName + " :: roleDisplayName : " + roleDisplayName);
		logger.debug(this.className + " : " + methodName + ":: FINISHED");
		return roleDisplayName;

	}

	/**
	 * Returns the "Target System User" list of inputData, or null when that key is absent. A null
	 * inputData gives an empty list. Callers test for null and for an empty list before building
	 * inputs.
	 */
	private List getUserDetails(Map inputData) {
		final String methodName = "setUserDetails";
		logger.debug(this.className + " : " + methodName + ":: STARTED");

		// The empty list is returned only when inputData itself is null.
		List targetSystemUsers = new ArrayList();
		if (inputData != null) {
			// The value is cast to ArrayList, so another List type raises ClassCastException.
			targetSystemUsers = (ArrayList) inputData.get("Target System User");
		}

		logger.debug(this.className + " : " + methodName + ":: FINISHED");

		return targetSystemUsers;
	}

	/**
	 * Renames duty attributes in place to the names of duty-type definitions and returns the same
	 * array. An attribute whose name matches any source attribute of a definition takes that
	 * definition's name. For definitions listed in lookupCandidates the value is also replaced by
	 * the first value of the SoD engine lookup "accessorigidLookup". Every exception, checked or
	 * not, is rethrown as SILServiceComponentException.
	 */
	private Duty[] transformDutyList(Duty[] inputDuties, SystemContext idmSysCtx, SystemContext sodEngineCtx, SILContext silCtx) throws SILServiceComponentException {
		final String methodName = "transformDutyList";
		logger.debug(this.className + " : " + methodName + ":: STARTED");
		logger.debug(this.className + " : " + methodName + ":: inputDuties - " + inputDuties);
		try {
			if (inputDuties != null) {
				logger.debug(this.className + " : " + methodName + ":: inputDuties.length - " + inputDuties.length);
				for (int k = 0; k < inputDuties.length; k++) {
					logger.debug(this.className + " : " + methodName + ":: k - " + k);
					Duty duty = inputDuties[k];
					logger.debug(this.className + " : " + methodName + ":: duty - " + duty);
					// Duties without attributes are left as they are.
					Attribute[] dutyAttributes = duty.getAttributes();
					logger.debug(this.className + " : " + methodName + ":: dutyAttributes - " + dutyAttributes);

					if (dutyAttributes != null) {

						for (int i = 0; i < dutyAttributes.length; i++) {
							logger.debug(this.className + " : " + methodName + ":: i - " + i);
							logger.debug(this.className + " : " + methodName + ":: attributes - " + this.attributes);
							for (int j = 0; j < this.attributes.length; j++) {
								logger.debug(this.className + " : " + methodName + ":: j - " + j);
								logger.debug(this.className + " : " + methodName + ":: attributes[j].isDutyType() - " + this.attributes[j].isDutyType());
								// Only duty-type definitions apply; user-type definitions are
								// handled in transformSoDAnalysisInput.
								if (this.attributes[j].isDutyType()) {
									int SourceIdMAttributesLength = this.attributes[j].getSourceIdMAttributes().length;
									logger.debug(this.className + " : " + methodName + ":: SourceIdMAttributesLength - " + SourceIdMAttributesLength);
									for (int l = 0; l < SourceIdMAttributesLength; l++) {
										logger.debug(this.className + " : " + methodName + ":: el - " + l);
										String sourceAttribute = this.attributes[j].getSourceIdMAttributes()[l].getName();
										logger.debug(this.className + " : " + methodName + ":: sourceAttribute - " + sourceAttribute);
										// Null attribute slots are skipped rather than failing.
										if (dutyAttributes[i] == null)
											continue;
										logger.debug(this.className + " : " + methodName + ":: dutyAttributes[i].getName() - " + dutyAttributes[i].getName());

										// Names are compared ignoring case; non-matching
										// attributes are left for later definitions.
										if (!(dutyAttributes[i].getName().equalsIgnoreCase(sourceAttribute)))
											continue;
										logger.debug(this.className + " : " + methodName + ":: lookupCandidates - " + this.lookupCandidates);

										// The lookup runs only for lookup-candidate definitions
										// and a non-null value; otherwise the attribute is only
										// renamed.
										if (this.lookupCandidates.containsKey(this.attributes[j].getName()) && dutyAttributes[i].getValue() != null) {
											String attrName = (String) this.lookupCandidates.get(this.attributes[j].getName());

											logger.debug(this.className + " : " + methodName + ":: attrName - " + attrName);

											// The factory is obtained from the registry stored by
											// initialize.
											SoDObjectFactory sodObjFactory = SoDObjectFactory.getInstance(this.configRegistry);
											logger.debug(this.className + " : " + methodName + ":: sodObjFactory - " + sodObjFactory);

											logger.debug(this.className + " : " + methodName + ":: idmSysCtx - " + idmSysCtx);
											logger.debug(this.className + " : " + methodName + ":: sodEngineCtx - " + sodEngineCtx);
											logger.debug(this.className + " : " + methodName + ":: silCtx - " + silCtx);
											// The analysis service is resolved again for each
											// matching attribute, using the same system and SIL
											// contexts.
											SoDAnalysisExecutionOper sodAnalysisService = sodObjFactory.getSoDAnalysisService(idmSysCtx, sodEngineCtx, silCtx);
											logger.debug(this.className + " : " + methodName + ":: sodAnalysisService - " + sodAnalysisService);

											Map lookupFilter = new HashMap();

											// For example a definition "accessorigid" with source
											// "RESP_NAME" and duty value "Clerk-Ledger" builds the
											// filter {"accesspointname": "Clerk-Ledger"}.
											lookupFilter.put(attrName, dutyAttributes[i].getValue());
											logger.debug(this.className + " : " + methodName + ":: lookupFilter - " + lookupFilter);
											// The lookup runs against the SoD engine context with
											// the fixed lookup name "accessorigidLookup".
											LookupResultSet results = sodAnalysisService.lookup(lookupFilter, sodEngineCtx, "accessorigidLookup");
											logger.debug(this.className + " : " + methodName + ":: results - " + results);
											logger.debug(this.className + " : " + methodName + ":: results - " + (results != null && results.hasNext()));
											if (results != null) {
												logger.debug(this.className + " : " + methodName + ":: results.getRecords() - " + results.getRecords());

												// With no records, or an empty first record, the
												// attribute keeps both its old name and its old
												// value.
												List recordList = results.getRecords();
												if ((recordList != null) && (recordList.size() > 0)) {
													Iterator resultCursor = recordList.iterator();
													// Only the first record is used; further matches are
													// ignored.
													Map record = (Map) resultCursor.next();
													if ((record != null) && (record.size() > 0)) {
														Iterator mapCursor = record.keySet().iterator();
														String key = (String) mapCursor.next();
														// The value stored under the first key of the
														// record's key set becomes the new value, for
														// example a record {"id": "v"} turns the attribute
														// into accessorigid = "v".
														dutyAttributes[i].setValue((String) record.get(key));
														dutyAttributes[i].setName(this.attributes[j].getName());
													}
												}
											}
										} else {
											logger.debug(this.className + " : " + methodName + ":: else attributes[j].getName() - " + this.attributes[j].getName());
											// Plain definitions only rename, so the attribute
											// value is passed through unchanged.
											dutyAttributes[i].setName(this.attributes[j].getName());
										}
									}
								}
							}

						}

					}

				}

			}

		} catch (SecurityException se) {

			logger.error("====================================================");
			logger.error(this.className + " : " + methodName + ":: Error Message - " + se.getMessage());
			logger.error("====================================================");
			throw new SILServiceComponentException(se.getMessage(), se);
		} catch (IllegalArgumentException iae) {

			logger.error("====================================================");
			logger.error(this.className + " : " + methodName + ":: Error Message - " + iae.getMessage());
			logger.error("====================================================");
			throw new SILServiceComponentException(iae.getMessage(), iae);
		} catch (SILServiceComponentException sce) {

			logger.error("====================================================");
			logger.error(this.className + " : " + methodName + ":: Error Message - " + sce.getMessage());
			logger.error("====================================================");

			throw sce;
		} catch (Exception e) {
			logger.error("====================================================");
			logger.error(this.className + " : " + methodName + ":: Error Message - " + e.getMessage());
			logger.error("====================================================");
			throw new SILServiceComponentException(e.getMessage(), e);
		}
		logger.debug(this.className + " : " + methodName + ":: FINISHED");
		// The input array itself is returned, with its Duty attributes modified in place.
		return inputDuties;
	}

	/**
	 * Builds SoD input for a request. Duties come from the existing child form rows of the process
	 * instance (getOldData) and from the request's target entities. For "Provision Entitlement"
	 * and "Revoke Entitlement" requests they come instead from the "ENTITLEMENT_MAP" of inputData,
	 * which replaces the existing rows. Request service errors and SQLException are logged and
	 * rethrown as SILServiceComponentException.
	 */
	private SoDAnalysisInput[] transformInputRequest(Map inputData, long sdsCtxRegID) throws SILServiceComponentException {
		final String methodName = "transformInputRequest";
		logger.debug(this.className + " : " + methodName + ":: STARTED");
		logger.debug(this.className + " : " + methodName + ":: inputData Map - " + inputData);

		tcITResourceInstanceOperationsIntf ITResInstanceIntf = null;
		tcLookupOperationsIntf lookupIntf = null;

		try {
			ITResInstanceIntf = (tcITResourceInstanceOperationsIntf) Platform.getService(tcITResourceInstanceOperationsIntf.class);
			lookupIntf = (tcLookupOperationsIntf) Platform.getService(tcLookupOperationsIntf.class);
		} catch (NoSuchServiceException e) {
			logger.error("====================================================");
			logger.error(this.className + " : " + methodName + ":: Error Message - " + e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e.getMessage(), e);

		}
		SoDAnalysisInput[] sodInput = null;
		Duty[] targetSystemEntitlementDataRecs = null;
		// New or changed duties from the request; existing duties are kept separately in
		// entitlementRecsMap and appended at the end.
		List<Duty> entitlementRecs = new ArrayList<Duty>();
		// fetching old data for modify request.
		Map<String, Duty> entitlementRecsMap = new HashMap<String, Duty>();

		String reqId = (String) inputData.get("Request.ID");
		// The request service is fetched outside any try, so a lookup failure propagates
		// unchecked.
		RequestService requestService = Platform.getService(RequestService.class);
		Request request = null;
		String connectorITResKey = (String) inputData.get("Connector IT Resource.Key");
		logger.info(this.className + " : " + methodName + ":: inputData : Connector IT Resource.Key - " + connectorITResKey);
		
		try {
			// Long.parseLong throws NumberFormatException for a null or non-numeric value, which
			// is how a request without a process instance, one that provisions a new resource, is
			// recognised and the old-data read skipped.
			long processInstKey = Long.parseLong((String) inputData.get("Process Instance.Key"));
			long sdkKey = Long.parseLong((String) inputData.get("Parent Form.Key"));
			entitlementRecsMap = getOldData(processInstKey, sdkKey, sdsCtxRegID, connectorITResKey);
		} catch(NumberFormatException e) {
			logger.debug(this.className + " : " + methodName + ":: Resource Model is Provision Resource : No need to get old data from Process Form");
		}

		// get EBS db connection object
		Connection db = getDBContext(ITResInstanceIntf, connectorITResKey);

		try {
			// The target database connection has been opened just above, before this try, and is
			// closed in its finally block.
			request = requestService.getBasicRequestData(reqId);
			String requestModel = request.getRequestModelName();
			// For these two request models the entitlement map of inputData replaces the existing
			// child-form duties entirely, and no beneficiary data is read.
			if (requestModel != null && ("Provision Entitlement".equalsIgnoreCase(requestModel) || "Revoke Entitlement".equalsIgnoreCase(requestModel))) {
				entitlementRecsMap = populateEntitlementData(inputData, sdsCtxRegID, db);
			} else {
				List<Beneficiary> beneficiaryList = request.getBeneficiaries();
				if (beneficiaryList.size() > 0) {
					for (Beneficiary benef : beneficiaryList) {
						List<RequestBeneficiaryEntity> targetEntityList = benef.getTargetEntities();
						if (targetEntityList.size() > 0) {
							for (RequestBeneficiaryEntity targetEntity : targetEntityList) {
								// The attribute names for responsibilities and roles depend on the
								// request data set of this entity's subtype.
								Map<String, String> attrMap = getAttrNames(request, targetEntity);
								List<RequestBeneficiaryEntityAttribute> targetEntityDataList = targetEntity.getEntityData();
								for (RequestBeneficiaryEntityAttribute targetEntityData : targetEntityDataList) {

									String attributeName = targetEntityData.getName();
									// Null values are treated as empty strings so the comparisons
									// below never see null.
									Serializable s = targetEntityData.getValue();
									String attributeValue = "";
									if (s != null) {
										attributeValue = s.toString();
									}

									// attrMap.get returns null for a data set without a
									// responsibility reference, and equalsIgnoreCase(null) is
									// false, so the block is skipped.
									if (attributeName.equalsIgnoreCase(attrMap.get("respAttrName"))) {

										// A deleted row removes the existing duty stored under the
										// same row key and adds nothing new.
										if (RequestBeneficiaryEntityAttribute.ACTION.Delete.equals(targetEntityData.getAction())) {
											entitlementRecsMap.remove(targetEntityData.getRowKey());
											continue;
										}

										DutyType targetSystemEntitlement = new DutyType();
										targetSystemEntitlement.setAttributes(null);
										targetSystemEntitlement.setName("Responsibility");

										// The encoded responsibility value sits in one of the
										// child attributes, named by "respFieldAttrName".
										List<RequestBeneficiaryEntityAttribute> targetEntityChildDataList = targetEntityData.getChildAttributes();
										String respEncodedValue = "";
										String appEncodedValue = "";
										
										for (RequestBeneficiaryEntityAttribute targetEntityChildData : targetEntityChildDataList) {

											String childAttrName = targetEntityChildData.getName();
											Serializable s1 = targetEntityChildData.getValue();
											String childAttrValue = "";
											if (s1 != null) {
												childAttrValue = s1.toString();
											}

											// The attribute names from attrMap are compared with
											// the child names ignoring case.
											if (attrMap.get("respFieldAttrName").equalsIgnoreCase(childAttrName)) {
												respEncodedValue = childAttrValue;
											} else if (attrMap.get("respAppFieldAttrName").equalsIgnoreCase(childAttrName)) {
												appEncodedValue = childAttrValue;
											}
										}
										
										// An empty encoded value means the row has no
										// responsibility, and no duty is added.
										if(!"".equalsIgnoreCase(respEncodedValue)) {
											String appId = getAppShortNameFromProcessFormValue(respEncodedValue);
											String appFullName = getAppFullName(db, Long.parseLong(appId));
											logger.info(this.className + " : " + methodName + ":: Application Name - " + appFullName);

											// The third token is the responsibility id and the
											// second the application id, as in the form values.
											String respId = getEntitlementNameFromProcessFormValue(respEncodedValue);
											String respName = "";
											respName = getResponsibilityName(Long.parseLong(respId), Long.parseLong(appId), db);
											logger.info(this.className + " : " + methodName + ":: Responsibility Name - " + respName);

											String respEntitlementFullName = respName + "-" + appFullName;
											logger.info(this.className + " : " + methodName + ":: respEntitlementFullName - " + respEntitlementFullName);

											// The fixed attribute name "RESP_NAME" matches the
											// name that the form-reading paths derive from
											// "<table>_RESP_NAME".
											Duty targetSystemRespData = createDuty("RESP_NAME", respEntitlementFullName, targetSystemEntitlement, sdsCtxRegID);
											entitlementRecs.add(targetSystemRespData);	
										}
									}
									// A role row is handled like a responsibility row but stores
									// only the role display name.
									if (attributeName.equalsIgnoreCase(attrMap.get("roleAttrName"))) {
										if (RequestBeneficiaryEntityAttribute.ACTION.Delete.equals(targetEntityData.getAction())) {
											entitlementRecsMap.remove(targetEntityData.getRowKey());
											continue;
										}
										DutyType targetSystemEntitlement = new DutyType();
										targetSystemEntitlement.setAttributes(null);
										targetSystemEntitlement.setName("Role");

										List<RequestBeneficiaryEntityAttribute> targetEntityChildDataList = targetEntityData.getChildAttributes();
										
										String roleEncodedValue = "";
										String appEncodedValue = "";
										
										for (RequestBeneficiaryEntityAttribute targetEntityChildData : targetEntityChildDataList) {
											String childAttrName = targetEntityChildData.getName();
											Serializable s1 = targetEntityChildData.getValue();
											String childAttrValue = "";
											if (s1 != null) {
												childAttrValue = s1.toString();
											}

											if (attrMap.get("roleFieldAttrName").equalsIgnoreCase(childAttrName)) {
												roleEncodedValue = childAttrValue;
											} else if (attrMap.get("roleAppFieldAttrName").equalsIgnoreCase(childAttrName)) {
												appEncodedValue = childAttrValue;
											}
										}
										
										// An empty encoded role value adds no duty.
										if(!"".equalsIgnoreCase(roleEncodedValue)) {
											String appId = getAppShortNameFromProcessFormValue(roleEncodedValue);
											String appFullName = getAppFullName(db, Long.parseLong(appId));
											logger.info(this.className + " : " + methodName + ":: Application Name - " + appFullName);

											String roleId = getEntitlementNameFromProcessFormValue(roleEncodedValue);
											// A role name that matches no row gives a null display
											// name, which is still stored as the duty value.
											String roleName = getRoleDisplayName(roleId, db);
											logger.info(this.className + " : " + methodName + ":: Role Name - " + roleName);
											
											// Roles do not include the application name in their
											// value, so the application name fetched above is only
											// logged.
											String roleEntitlementFullName = roleName;
											Duty targetSystemRespData = createDuty("ROLE_NAME", roleEntitlementFullName, targetSystemEntitlement, sdsCtxRegID);
											entitlementRecs.add(targetSystemRespData);	
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (RequestServiceException e1) {
			// Request service and database errors are rethrown as SILServiceComponentException
			// with the original exception as cause.
			logger.error(this.className + " : " + methodName + ":: Error getting request service : " + e1 + e1.getMessage());
			throw new SILServiceComponentException(e1.getMessage(), e1);
		} catch (NoRequestPermissionException e) {
			logger.error(this.className + " : " + methodName + ":: Error getting request service : " + e + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		} catch (SQLException e) {
			logger.error(this.className + " : " + methodName + ":: Error getting entitlement names from target system : " + e + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		} finally {
			// The connection is closed even when a step above throws; a failure while closing is
			// only logged.
			if (db != null) {
				try {
					db.close();
				} catch (SQLException e) {
					logger.error(this.className + " : " + methodName + ":: Error while closing the connection with Target Application System i.e. EBS");
				}
			}
		}
		// Existing duties that were neither deleted nor replaced follow the new ones, in the map's
		// iteration order.
		if(entitlementRecsMap.values().size() != 0) {
			entitlementRecs.addAll(entitlementRecsMap.values());	
		}
		

		// convert list to static array in targetSystemEntitlementDataRecs
		int respRowCount = entitlementRecs.size();
		// The merged list is copied into the array that every target system user receives.
		targetSystemEntitlementDataRecs = new Duty[respRowCount];
		for (int dutyIndex = 0; dutyIndex < respRowCount; dutyIndex++) {
			targetSystemEntitlementDataRecs[dutyIndex] = entitlementRecs.get(dutyIndex);
		}

		// set user details in input data for SoD
		List targetSystemUsers = getUserDetails(inputData);
		// With no target system users the method returns null.
		if ((targetSystemUsers != null) && (targetSystemUsers.size() > 0)) {
			Iterator itr = targetSystemUsers.iterator();
			SoDAnalysisInput sodInputElem;

			sodInput = new SoDAnalysisInput[targetSystemUsers.size()];
			int SoDAnalysisInputIndex = 0;
			while (itr.hasNext()) {
				User targetSystemUser = (User) itr.next();
				targetSystemUser.setDutyList(targetSystemEntitlementDataRecs);
				sodInputElem = new SoDAnalysisInput();
				sodInputElem.setUser(targetSystemUser);
				sodInput[SoDAnalysisInputIndex++] = sodInputElem;
			}
		}

		logger.debug(this.className + " : " + methodName + ":: FINISHED");
		return sodInput;
	}

	/**
	 * Reads the responsibilities and roles already stored in the child forms of this process
	 * instance, keyed by each child row's "<child table>_key" value. SQLException is rethrown as
	 * SILServiceComponentException; other failures are logged and swallowed. The map then holds
	 * what was read before the failure, possibly nothing. The connection opened here is closed on
	 * every path.
	 */
	private Map<String, Duty> getOldData(long processInstKey, long sdkKey, long sdsCtxRegID, String connectorITResKey) throws SILServiceComponentException {
		final String methodName = "getOldData";
		logger.debug(this.className + " : " + methodName + ":: STARTED");
		// Duties keyed by the child row key value, so that request delete actions can remove them
		// by row key.
		Map<String, Duty> entitlementRecs = new HashMap<String, Duty>();
		tcITResourceInstanceOperationsIntf ITResInstanceIntf = (tcITResourceInstanceOperationsIntf) Platform.getService(tcITResourceInstanceOperationsIntf.class);
		tcLookupOperationsIntf lookupIntf = (tcLookupOperationsIntf) Platform.getService(tcLookupOperationsIntf.class);
		tcFormDefinitionOperationsIntf formDefIntf = (tcFormDefinitionOperationsIntf) Platform.getService(tcFormDefinitionOperationsIntf.class);
		tcFormInstanceOperationsIntf formInstanceOperationsIntf = (tcFormInstanceOperationsIntf) Platform.getService(tcFormInstanceOperationsIntf.class);
		Map<String, String> attr = new HashMap<String, String>();
		String sdkName = null;
		attr.put("Structure Utility.Key", String.valueOf(sdkKey));
		Connection db = null;

		try {
			// get EBS db connection object
			db = getDBContext(ITResInstanceIntf, connectorITResKey);
			tcResultSet formResultSet = formDefIntf.findForms(attr);
			sdkName = formResultSet.getStringValue("Structure Utility.Table Name");
			// The child forms are read for the form version that this process instance uses.
			int version =  formInstanceOperationsIntf.getProcessFormVersion(processInstKey);
			logger.debug("Parent Form Version : "+version);
			// Child form definitions of the parent form key passed by the caller, in that version.
			tcResultSet childFormsResultSet = formInstanceOperationsIntf.getChildFormDefinition(sdkKey, version);
			int numChildForms = childFormsResultSet.getRowCount();
			for (int childFormIndex = 0; childFormIndex < numChildForms; childFormIndex++) {
				childFormsResultSet.goToRow(childFormIndex);
				String childFormKeyString = childFormsResultSet.getStringValue("Structure Utility.Child Tables.Child Key");
				if ((childFormKeyString != null) && (!"".equals(childFormKeyString))) {
					// get name for this child form by corresponding key
					String childFormName = getFormNameFromKey(formDefIntf, childFormKeyString);
					logger.info(this.className + " : " + methodName + ":: childFormName - " + childFormName);
					if ((childFormName != null) && (!"".equals(childFormName))) {
						String childFormEntitlementName = null;
						// Name of the row key column, for example table "UD_X_RSP" gives
						// "UD_X_RSP_key".
						String rowKey = childFormName + "_key";
						String childFormAppName = childFormName + "_APP_NAME";
						DutyType targetSystemEntitlement = new DutyType();
						targetSystemEntitlement.setAttributes(null);

						// The suffix groups match those in transformInput: five responsibility
						// suffixes and four role suffixes; other child forms add nothing.
						if ((childFormName.endsWith("_RSP")) || (childFormName.endsWith("_RESP")) || (childFormName.endsWith("_RSCP")) || (childFormName.endsWith("_RSO")) || (childFormName.endsWith("_RSCO"))) {
							targetSystemEntitlement.setName("Responsibility");
							childFormEntitlementName = childFormName + "_RESP_NAME";
						} else if ((childFormName.endsWith("_RLS")) || (childFormName.endsWith("_RLCP")) || (childFormName.endsWith("_RLO")) || (childFormName.endsWith("_RLCO"))) {
							targetSystemEntitlement.setName("Role");
							childFormEntitlementName = childFormName + "_ROLE_NAME";

						}

						logger.info(this.className + " : " + methodName + ":: childFormEntitlementName - " + childFormEntitlementName);

						// A non-null field name means one of the suffix groups matched.
						if ((childFormEntitlementName != null) && (!"".equals(childFormEntitlementName))) {
							long childFormKey = Long.parseLong(childFormKeyString);

							tcResultSet childFormDataResultSet = null;

							// Every row of this child form for the process instance.
							childFormDataResultSet  = formInstanceOperationsIntf.getProcessFormChildData(childFormKey, processInstKey);
								

							if (childFormDataResultSet != null) {
								int childFormFieldValueRowCount = childFormDataResultSet.getRowCount();

								for (int childFormFieldValueIndex = 0; childFormFieldValueIndex < childFormFieldValueRowCount; childFormFieldValueIndex++) {
									String AppFullName = "";
									String entitlementFullName = "";

									childFormDataResultSet.goToRow(childFormFieldValueIndex);
									// The row key value becomes the map key; rows with the same
									// key overwrite each other.
									String rowKeyValue = childFormDataResultSet.getStringValue(rowKey);
									String childFormEntitlementFieldValue = childFormDataResultSet.getStringValue(childFormEntitlementName);

									String childFormEntitlementFieldValue_only = getEntitlementNameFromProcessFormValue(childFormEntitlementFieldValue);

									childFormDataResultSet.getStringValue(childFormAppName);

									// The application id is the second token of the entitlement
									// value; the application column read just above is ignored.
									String childFormAppValue_only = getAppShortNameFromProcessFormValue(childFormEntitlementFieldValue);

									if ((childFormEntitlementFieldValue_only != null) && (!"".equals(childFormEntitlementFieldValue_only)) && (childFormAppValue_only != null) && (!"".equals(childFormAppValue_only))) {
										if ((childFormName.endsWith("_RSP")) || (childFormName.endsWith("_RESP")) || (childFormName.endsWith("_RSCP")) || (childFormName.endsWith("_RSO")) || (childFormName.endsWith("_RSCO"))) {

											AppFullName = getAppFullName(db, Long.parseLong(childFormAppValue_only));
											String responsibilityName = getResponsibilityName(Long.parseLong(childFormEntitlementFieldValue_only), Long.parseLong(childFormAppValue_only), db);
											entitlementFullName = responsibilityName + "-" + AppFullName;
										} else if ((childFormName.endsWith("_RLS")) || (childFormName.endsWith("_RLCP")) || (childFormName.endsWith("_RLO")) || (childFormName.endsWith("_RLCO"))) {
											entitlementFullName = getRoleDisplayName(childFormEntitlementFieldValue_only, db);

										}
										logger.info(this.className + " : " + methodName + ":: entitlementFullName - " + entitlementFullName);
										// Gives "RESP_NAME" or "ROLE_NAME", matching the attribute
										// names created on the request path.
										String entitlement_column_name = childFormEntitlementName.substring(childFormName.length() + 1);
										logger.info(this.className + " : " + methodName + ":: entitlement_column_name - " + entitlement_column_name);
										Duty targetSystemRespData = createDuty(entitlement_column_name, entitlementFullName, targetSystemEntitlement, sdsCtxRegID);
										// Stored under the row key, so a request deleting that row
										// removes this duty in transformInputRequest.
										entitlementRecs.put(rowKeyValue, targetSystemRespData);
									}
								}
							}
						}
					}
				}
			}

		} catch (SQLException e) {
			logger.error(this.className + " : " + methodName + ":: Error getting entitlement names from target system : " + e + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		} catch (Exception e) {
			// This failure is only logged, and the map is returned with whatever rows were stored
			// before it.
			logger.error(this.className + " : " + methodName + ":: Error getting old data from Process Form : " + e + e.getMessage());
			
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (SQLException e) {
					logger.error(this.className + " : " + methodName + ":: Error while closing the connection with Target Application System i.e. EBS");
				}
			}
		}

		logger.debug(this.className + " : " + methodName + ":: STARTED");
		return entitlementRecs;
	}

	/**
	 * Maps fixed keys to attribute names of the request data set. "respAttrName" and
	 * "roleAttrName" come from references ending in the responsibility or role suffixes.
	 * "respFieldAttrName", "respAppFieldAttrName", "roleFieldAttrName" and "roleAppFieldAttrName"
	 * come from their "Responsibility Name", "Role Name" and "Application Name" children. With
	 * several matching references the last one wins. A request service error is rethrown.
	 */
	private Map<String, String> getAttrNames(Request request, RequestBeneficiaryEntity entity) throws RequestServiceException {
		final String methodName = "getAttrNames";
		Map<String, String> attrMap = new HashMap<String, String>();
		RequestDataSet requestDataSet = null;
		RequestService requestService = Platform.getService(RequestService.class);
		try {
			String requestModel = request.getRequestModelName();
			// The data set is chosen by the request model and the entity subtype, so the attribute
			// names can differ between resources.
			requestDataSet = requestService.getRequestDataSet(requestModel, entity.getEntitySubType());
			List<AttributeReference> attrRefList = requestDataSet.getAttributeReference();
			for (AttributeReference attributeReference : attrRefList) {
				String attrRef = attributeReference.getAttrRef();
				// Responsibility references end in _RSP, _RESP or _RSCP; their children give the
				// responsibility and application field names.
				if (attrRef.endsWith("_RSP") || attrRef.endsWith("_RESP") || attrRef.endsWith("_RSCP")) {
					attrMap.put("respAttrName", attributeReference.getName());
					List<AttributeReference> childAttrRefList = attributeReference.getAttributeReference();
					// A reference without children sets only "respAttrName", and the field names
					// stay absent from the map.
					if (childAttrRefList != null && childAttrRefList.size() != 0) {
						for (AttributeReference childAttributeReference : childAttrRefList) {
							String childAttrRef = childAttributeReference.getAttrRef();
							if ("Responsibility Name".equalsIgnoreCase(childAttrRef)) {
								attrMap.put("respFieldAttrName", childAttributeReference.getName());
							} else if ("Application Name".equalsIgnoreCase(childAttrRef)) {
								attrMap.put("respAppFieldAttrName", childAttributeReference.getName());
							}
						}
					}
				} else if (attrRef.endsWith("_RLS") || attrRef.endsWith("_RLCP")) {
					attrMap.put("roleAttrName", attributeReference.getName());
					List<AttributeReference> childAttrRefList = attributeReference.getAttributeReference();
					if (childAttrRefList != null && childAttrRefList.size() != 0) {
						for (AttributeReference childAttributeReference : childAttrRefList) {
							String childAttrRef = childAttributeReference.getAttrRef();
							if ("Role Name".equalsIgnoreCase(childAttrRef)) {
								attrMap.put("roleFieldAttrName", childAttributeReference.getName());
							} else if ("Application Name".equalsIgnoreCase(childAttrRef)) {
								attrMap.put("roleAppFieldAttrName", childAttributeReference.getName());
							}
						}
					}
				}
			}
		} catch (RequestServiceException e) {
			logger.error(this.className + " : " + methodName + ":: Error getting Request Dataset : " + e + e.getMessage());
			throw e;
		}
		return attrMap;
	}
	
	/**
	 * Turns each entry of inputData's "ENTITLEMENT_MAP" into a duty keyed by the same map key. The
	 * entitlement code's second token is the application id and its third token the responsibility
	 * id or role name. The entitlement's form table name chooses the kind: _RSP, _RESP or _RSCP
	 * give "Responsibility-Application" values, _RLS or _RLCP give role display names. The
	 * connection belongs to the caller; SQLException is rethrown as SILServiceComponentException.
	 */
	private Map<String, Duty> populateEntitlementData(Map inputData, long sdsCtxRegID, Connection db) throws SILServiceComponentException {
		final String methodName = "populateEntitlementData";
		logger.debug(this.className + " : " + methodName + ":: STARTED");
		Duty[] targetSystemEntitlementDataRecs = null;
		List entitlementRecs = new ArrayList();
		Map<String, Duty> entitlementRecsMap = new HashMap<String, Duty>();
		try {

			// The map has to be present; its keys are reused as the keys of the returned map.
			Map<String, Entitlement> entitlementMap = (Map) inputData.get("ENTITLEMENT_MAP");

			for (String entKey : entitlementMap.keySet()) {

				Entitlement ent = entitlementMap.get(entKey);
				String entCode = ent.getEntitlementCode();
				logger.info(this.className + " : " + methodName + "::" + "Entitlement Code - " + entCode);
				// For example code "1~20~300" gives application id 20, which has to be numeric
				// because it is parsed below for every entitlement, including roles.
				String appId = getAppShortNameFromProcessFormValue(entCode);

				String appFullName = getAppFullName(db, Long.parseLong(appId));
				logger.info(this.className + " : " + methodName + ":: Application Name - " + appFullName);

				// The third token, "300" in the same example, is the responsibility id or the role
				// name.
				String entId = getEntitlementNameFromProcessFormValue(entCode);
				tcFormDefinitionOperationsIntf formDefinitionIntf = (tcFormDefinitionOperationsIntf) Platform.getService(tcFormDefinitionOperationsIntf.class);
				String formKey = String.valueOf(ent.getFormKey());
				// The entitlement's form key gives the child form table name, whose suffix decides
				// the duty kind.
				String formName = getFormNameFromKey(formDefinitionIntf, formKey);
				logger.info(this.className + " : " + methodName + ":: Form Name - " + formName);

				DutyType targetSystemEntitlement = new DutyType();
				targetSystemEntitlement.setAttributes(null);
				String entType = null;
				String entName = null;
				String entitlementFullName = null;
				// An entitlement whose form name is null is left out of the result.
				if (formName != null) {

					// Responsibility values follow the same "<responsibility>-<application>" form
					// as the process-form paths.
					if ((formName.endsWith("_RSP")) || (formName.endsWith("_RESP")) || (formName.endsWith("_RSCP"))) {
						targetSystemEntitlement.setName("Responsibility");
						logger.info(className + " : " + methodName + ":: Duty Type - " + "Responsibility");
						entType = "RESP_NAME";

						// The responsibility name comes from fnd_responsibility_tl, preferring the
						// US or AMERICAN row.
						entName = getResponsibilityName(Long.parseLong(entId), Long.parseLong(appId), db);
						logger.info(this.className + " : " + methodName + ":: Entitlement Name - " + entName);

						entitlementFullName = entName + "-" + appFullName;
						logger.info(this.className + " : " + methodName + ":: EntitlementFullName - " + entitlementFullName);
					} else if ((formName.endsWith("_RLS")) || (formName.endsWith("_RLCP"))) {
						targetSystemEntitlement.setName("Role");
						logger.info(className + " : " + methodName + ":: Duty Type - " + "Role");
						entType = "ROLE_NAME";

						entName = getRoleDisplayName(entId, db);
						logger.info(this.className + " : " + methodName + ":: Entitlement Name - " + entName);
						entitlementFullName = entName;
						logger.info(this.className + " : " + methodName + ":: EntitlementFullName - " + entName);

					}
					logger.info(this.className + " : " + methodName + ":: entitlementFullName - " + entitlementFullName);
					Duty duty = createDuty(entType, entitlementFullName, targetSystemEntitlement, sdsCtxRegID);
					// Keyed by the entitlement map key, so each entitlement of the request yields
					// at most one duty.
					entitlementRecsMap.put(entKey, duty);
				}
			}	
			
			return entitlementRecsMap;

		} catch (SQLException e) {
			// Only SQLException is caught here; parsing and cast errors propagate to
			// transformInputRequest unchanged.
			logger.error(this.className + " : " + methodName + e.getMessage());
			throw new SILServiceComponentException(this.className + " : " + methodName + e.getMessage(), e);
		}
	}
}
