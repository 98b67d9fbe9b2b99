package oracle.iam.certification.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.catalog.vo.MetaDataDefinition;
import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.dao.IdentityCertificationDao;
import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.CertificationIllegalStateException;
import oracle.iam.certification.exception.CertificationServiceException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.exception.InvalidPasswordException;
import oracle.iam.certification.exception.NotYetCompletedException;
import oracle.iam.certification.exception.PrimaryReviewerDelegationException;
import oracle.iam.certification.exception.SelfCertificationException;
import oracle.iam.certification.impl.support.ApplicationCertificationHelper;
import oracle.iam.certification.impl.support.DataOwnerCertificationHelper;
import oracle.iam.certification.impl.support.RoleCertificationHelper;
import oracle.iam.certification.impl.support.UserCertificationHelper;
import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.manager.ActionHistoryManager;
import oracle.iam.certification.manager.ApplicationInstanceCertificationManager;
import oracle.iam.certification.manager.CertificationTaskManager;
import oracle.iam.certification.manager.EntitlementCertificationManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.RemediationManager;
import oracle.iam.certification.manager.RoleCertificationManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.soa.CertificationTaskService;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationInstance;
import oracle.iam.certification.vo.CertificationStats;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.oimcommon.api.ApplicationInstanceService;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.beans.BeanUtils;
import org.springframework.context.support.ApplicationObjectSupport;

/**
 * Service facade that delegates to the certification managers and converts internal certifications
 * to CertificationInstance. Unexpected failures are turned into CertificationEngineException.
 */
public class CertificationServiceImpl extends ApplicationObjectSupport
	implements CertificationService, CertificationConstants {

/**
 * Passed as the source class to the logger's entering, exiting and throwing calls.
 */
private static String CLASSNAME = CertificationServiceImpl.class.getName();

//constants used in the code
//role name as a string
private static final String ROLE = "Role";

//Entitlement name as a string
private static final String ENTITLEMENT = "Entitlement";

//Application Instance name as a string
private static final String APP_INSTANCE = "ApplicationInstance";

private Logger logger = __.LOGGER;

//API to get IDC details
private IDCManager idcManager;

//API to manage the action history
private ActionHistoryManager actionHistoryManager;

//API to get Role certification details
private RoleCertificationManager roleCertificationManager;

//API to get User certification details
private UserCertificationManager userCertificationManager;

//API to get Application instance certification details
private ApplicationInstanceCertificationManager applicationInstanceCertificationManager;

//API to get Entitlement certification details
private EntitlementCertificationManager entitlementCertificationManager;

//API to access the database
private IdentityCertificationDao identityCertificationDao;

//API to access user certification details
private UserCertificationHelper userCertificationHelper;

//API to access role certification details
private RoleCertificationHelper roleCertificationHelper;

//API to access application certification details
private ApplicationCertificationHelper applicationCertificationHelper;

//API to access data owner certification details
private DataOwnerCertificationHelper dataOwnerCertificationHelper;

//API to access various miscellaneous custom operations
private CertificationUtil idcUtil;

//helper for the action history
private ActionHistoryHelper actionHistoryHelper;

//API to get user profile details
private UserService userService;

//Task service, used for task titles
private CertificationTaskService certificationTaskService;

//Helper class for remediation
private RemediationManager remediationManager;

//Application instance service
private ApplicationInstanceService applicationInstanceService;

//API to access the task manager
private CertificationTaskManager certificationTaskManager;

//API to access the Certification Administration service
private CertificationAdministrationServiceInternal certificationAdministrationServiceInternal;

/**
 * Finds the certifications matching the search criteria
 * @param searchCriteria the filter criteria
 * @param retAttrs the list of return attributes
 * @param configParams the configuration parameters
 * @return the matching certifications
 * @throws CertificationServiceException
 */
@Override
public List<CertificationInstance> findCertifications(SearchCriteria searchCriteria, Set<String> retAttrs, Map<String, Object> configParams)
	throws CertificationServiceException{
	__.LOGGER.log(Level.FINE, "findCertifications");
	return idcManager.findCertifications(searchCriteria, retAttrs, configParams);
}

/**
 * Utility method to count the number of certifications
 *
 * @param searchCriteria
 * @return the number of filtered certifications
 */
@Override
public long countCertifications(SearchCriteria searchCriteria) {
	final String METHODNAME = "countCertifications";
	__.LOGGER.entering(CLASSNAME, METHODNAME, searchCriteria);
	//delegate to the IDCManager as the implementation for the method
	long count = idcManager.countCertifications(searchCriteria);
	__.LOGGER.exiting(CLASSNAME, METHODNAME, count);
	return count;
}

/**
 * Completes the active certification identified by certificationId. When the configuration asks
 * for it, the current password is checked first. If open tasks exist, each is completed only when
 * all of them can be; otherwise the certification itself is completed.
 */
@Override
public CertificationInstance completeCertification(final Long certificationId, final String taskUid,
		final char[] cleartextPassword)
		throws InvalidPasswordException, NotYetCompletedException, InvalidArgumentException,
		CertificationIllegalStateException {
	final String METHODNAME = "completeCertification";

	if (logger.isLoggable(Level.FINER)) {
		// Only a mask or null reaches the log record, so the clear-text password is never logged,
		// while a null argument still shows as null.
		String opaquePassword = (null == cleartextPassword) ? null : "********";
		Object[] arguments = { certificationId, taskUid, opaquePassword };
		logger.entering(CLASSNAME, METHODNAME, arguments);
	}

	//a task uid is not accepted when completing the whole certification
	if (null != taskUid) {
		// A whole certification is completed without a task uid. A non-null uid is rejected before
		// any lookup or password check.
		InvalidArgumentException exceptionToThrow = new InvalidArgumentException("IAM-8050039", null);
		logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
		throw exceptionToThrow;
	}

	//retrieve the certification using the certification id
	IdentityCertification certification = null;

	// The configuration must be set before the password check, because that check reads it from
	// the certification.
	try {
		//obtain the certification
		certification = idcManager.getActiveCertification(certificationId);

		//obtain the certification configuration
		certification.setConfiguration(idcManager.getCertificationConfiguration(certificationId));


		// If password is to set required, then validate the password
		if (certification.getConfiguration().isPasswordRequiredToCompleteCertification()
				&& !(this.idcUtil.validateCurrentPassword(cleartextPassword))) {

			InvalidPasswordException ipe = new InvalidPasswordException();
			__.LOGGER.throwing(CLASSNAME, METHODNAME, ipe);
			throw ipe;
		}

		//check if there are any open tasks for this certification
		List<CertificationTaskInfo> listOfOpenTaskInfo = certificationTaskManager.getTaskInfoListByTaskState
				(certificationId, 1);

		//complete the open tasks, or the certification itself when there are none
		if (null != listOfOpenTaskInfo && !listOfOpenTaskInfo.isEmpty()) {

			//find all the task titles that cannot be complete due to uncommitted remediations
			List<String> incompleteTaskUids = new ArrayList<String>();
			// Every open task is checked before any is completed, so one blocked task stops the
			// whole run before a single task is completed.
			for (CertificationTaskInfo openTask : listOfOpenTaskInfo) {
				if (!certificationTaskManager.canBeCompleted(openTask.getUid())) {
					incompleteTaskUids.add(openTask.getUid());
				}
			}

			//if there are remediation yet to be completed, do not complete the certification
			if (!incompleteTaskUids.isEmpty()) {

				//find the task titles that cannot be completed
				Map<String, String> taskTitleMap = certificationTaskService.getTaskTitles(incompleteTaskUids);
				String incompleteTaskTitles = "";

				//join the task titles
				if (null != taskTitleMap && !taskTitleMap.isEmpty()) {
					for (String taskTitle : taskTitleMap.values()) {
						// Titles A and B give " | A | B | " once the closing separator is added.
						// An empty or null map leaves the text as "". Title order follows the
						// map's iteration order.
						incompleteTaskTitles = incompleteTaskTitles + " | " + taskTitle;
					}
					incompleteTaskTitles = incompleteTaskTitles + " | ";
				}

				//throw a not-yet-completed exception
				String[] errorData = { incompleteTaskTitles };
				NotYetCompletedException nyce = new NotYetCompletedException("IAM-8010011", errorData);
				logger.throwing(CLASSNAME, METHODNAME, nyce);
				throw nyce;
			}

			//else complete the tasks
			for (CertificationTaskInfo openTaskInfo : listOfOpenTaskInfo) {
				// Each open task goes through the internal overload together with the already
				// loaded certification.
				completeCertificationTask(certification, openTaskInfo.getUid());
			}

		} else {
			//if there are no task for this certification, complete the certificaton now
			completeCertificationInternal(certification);
		}

	} catch (InvalidPasswordException ex) {
		// The known checked types and CertificationEngineException are rethrown unchanged. They
		// must stay ahead of the Exception clause, or they would be wrapped again.
		logger.throwing(CLASSNAME, METHODNAME, ex);
		throw ex;
	} catch (NotYetCompletedException ex) {
		logger.throwing(CLASSNAME, METHODNAME, ex);
		throw ex;
	} catch (InvalidArgumentException ex) {
		logger.throwing(CLASSNAME, METHODNAME, ex);
		throw ex;
	} catch (CertificationIllegalStateException ex) {
		logger.throwing(CLASSNAME, METHODNAME, ex);
		throw ex;
	} catch (CertificationEngineException e) {
		logger.throwing(CLASSNAME, METHODNAME, e);
		throw e;
	} catch (Exception e) {
		CertificationEngineException exceptionToThrow = idcUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
		logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
		throw exceptionToThrow;
	}

	//convert the certification to display safe certification
	CertificationInstance certificationInstance = (null == (certification)) ? null : CertificationUtil.toCertificationInstance(certification);

	logger.exiting(CLASSNAME, METHODNAME, String.valueOf(certificationInstance.getCertificationId()));
	return certificationInstance;
}

/**
 * Completes the specified task.
 *
 * @param certificationId
 * @param taskUid
 * @param cleartextPassword
 * @throws InvalidPasswordException
 * @throws NotYetCompletedException
 * @throws InvalidArgumentException
 * @throws CertificationIllegalStateException
 */
@Override
public void completeCertificationTask(final Long certificationId, final String taskUid,
		final char[] cleartextPassword)
		throws InvalidPasswordException, NotYetCompletedException, InvalidArgumentException,
		CertificationIllegalStateException {

	final String METHODNAME = "completeCertificationTask";

	if (logger.isLoggable(Level.FINER)) {
		String opaquePassword = (null == cleartextPassword) ? null : "********";
		Object[] arguments = { certificationId, taskUid, opaquePassword };
		logger.entering(CLASSNAME, METHODNAME, arguments);
	}

	//validate the task
	certificationTaskManager.getActiveTaskInfo(taskUid);

	// The task lookup runs outside the try, so anything it throws reaches the caller without being
	// logged or wrapped here.
	try {
		//retrieve the certification using the certificationid
		IdentityCertification cert = idcManager.getCertification(certificationId);

		//create a shallow copy of the IDC
		IdentityCertification certification = new IdentityCertification();
		// Spring copies from cert into the new instance. The copy is shallow, so nested objects
		// stay shared, but the two setters below only swap references on the copy and leave cert
		// untouched.
		BeanUtils.copyProperties(cert, certification);

		//get a user from the entity id of certifier
		User certifier = userService.getUser(cert.getCertifier().getId());
		// The certifier is replaced by the full user record looked up by its id.
		certification.setCertifier(certifier);

		IDCConfiguration config = idcManager.getCertificationConfiguration(certificationId);
		certification.setConfiguration(config);

		// if password is to set required, then validate the password
		if (config.isPasswordRequiredToCompleteCertification()
				&& !(this.idcUtil.validateCurrentPassword(cleartextPassword))) {

			InvalidPasswordException ipe = new InvalidPasswordException();
			__.LOGGER.throwing(CLASSNAME, METHODNAME, ipe);
			throw ipe;
		}

		// This runs after the password check, so a wrong password is reported first even when the
		// task is also blocked.
		if (!certificationTaskManager.canBeCompleted(taskUid)) {

			//throw a not-yet-completed exception
			NotYetCompletedException nyce = new NotYetCompletedException
					("IAM-8010010", new String[] { taskUid });
			logger.throwing(CLASSNAME, METHODNAME, nyce);
			throw nyce;
		}

		//validate and complete the certification if necessary
		completeCertificationTask(certification, taskUid);

	} catch (InvalidPasswordException ex) {
		logger.throwing(CLASSNAME, METHODNAME, ex);
		throw ex;
	} catch (NotYetCompletedException ex) {
		logger.throwing(CLASSNAME, METHODNAME, ex);
		throw ex;
	} catch (InvalidArgumentException ex) {
		logger.throwing(CLASSNAME, METHODNAME, ex);
		throw ex;
	} catch (CertificationIllegalStateException ex) {
		logger.throwing(CLASSNAME, METHODNAME, ex);
		throw ex;
	} catch (CertificationEngineException e) {
		logger.throwing(CLASSNAME, METHODNAME, e);
		throw e;
	} catch (Exception e) {
		CertificationEngineException exceptionToThrow = idcUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
		logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
		throw exceptionToThrow;
	}

	logger.exiting(CLASSNAME, METHODNAME);
}

/**
 * Can the specified certification or task be completed?
 *
 * @param certificationId the certification id
 * @param taskUid the task uid is optional. if it is not specified, then the certification is considered.
 * @return true if the certification or task can be completed.
 * @throws CertificationServiceException
 */
@Override
public boolean canBeCompleted(final Long certificationId, final String taskUid)
		throws CertificationServiceException {

	// A task uid takes precedence, and the certification id is then ignored.
	if (null != taskUid) {
		return certificationTaskManager.canBeCompleted(taskUid);
	}

	return idcManager.canBeCompleted(certificationId);
}

/**
 * Retrieves the certification statistics.
 *
 * @param certId
 * @return the statistics of the certification, or null for an unknown certification type
 * @throws CertificationServiceException
 */
@Override
public CertificationStats getCertificationStats(Long certId,String taskUid)
	throws CertificationServiceException{
	CertificationStats certStats = null;
	IdentityCertification cert = idcManager.getCertification(certId);
	int certType = cert.getType();

	// Only types 3, 16, 12 and 32 have statistics. Any other type falls through and null is
	// returned.
	switch(certType){

		case 3:
			certStats = getUserCertificationStats(certId, taskUid);
			break;

		case 16:
			certStats = getAppInstCertificationStats(certId, taskUid);
			break;
		case 12:
			certStats = getRoleCertificationStats(certId,taskUid);
			break;

		case 32:
			certStats = getEntitlementCertificationStats(certId, taskUid);
			break;

	}
	return certStats;
}

/**
 * Loads the certification.
 *
 * @param certificationId
 * @return the certification instance
 * @throws CertificationServiceException
 */
@Override
public CertificationInstance loadCertification(Long certificationId)
		throws CertificationServiceException {
	IdentityCertification certification = idcManager.loadCertification(
			certificationId);
	// The stored certifier is replaced with the full user record before conversion.
	certification.setCertifier(userService.getUser(certification
			.getCertifier().getId()));
	return CertificationUtil.toCertificationInstance(certification);
}

@Override
public CertificationInstance loadCertification(Long certificationId, String taskUid)
		throws CertificationServiceException {
	// The task uid is not used, so this returns the same result as the single-argument overload.
	IdentityCertification certification = idcManager.loadCertification(
			certificationId);
	certification.setCertifier(userService.getUser(certification
			.getCertifier().getId()));
	return CertificationUtil.toCertificationInstance(certification);
}

/**
 * gets the configuration
 * @param certificationId
 * @return IDCConfiguration  which contain the configured tags
 */
@Override
@SuppressWarnings("unchecked")
public IDCConfiguration getCertificationConfiguration(Long certificationId, String taskUid)
	throws CertificationEngineException{
	final String METHODNAME = "getCertificationConfiguration";

	__.LOGGER.entering(CLASSNAME, METHODNAME, certificationId);

	IDCConfiguration configuration;
	// Every failure, whatever its type, goes through logAndConstructServerException. The task uid
	// is not used.
	try{
		configuration = idcManager.getCertificationConfiguration(certificationId);
	}
	catch (Exception e) {
		CertificationEngineException exceptionToThrow = idcUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
		logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
		throw exceptionToThrow;
	}

    __.LOGGER.exiting(CLASSNAME, METHODNAME);
	return configuration;
}

@Override
public IDCConfiguration getCertificationGlobalConfiguration(Long certificationId, String taskUid)
		throws CertificationEngineException {
	final String METHODNAME = "getCertificationGlobalConfiguration";

	__.LOGGER.entering(CLASSNAME, METHODNAME, certificationId);

	IDCConfiguration globalConfig;
	try {
		// The global configuration does not depend on certificationId, which is only logged.
		globalConfig = certificationAdministrationServiceInternal.loadCertificationConfiguration();
	} catch (CertificationEngineException e) {
		logger.throwing(CLASSNAME, METHODNAME, e);
		throw e;
	} catch (Exception e) {
		CertificationEngineException exceptionToThrow = idcUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
		logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
		throw exceptionToThrow;
	}

	__.LOGGER.exiting(CLASSNAME, METHODNAME);
	return globalConfig;
}


/**
 * Obtains a unified key-value collection for both the catalog UDFs and the user UDFs
 *
 * @return a map of all UDF and their definitions
 */
@Override
@SuppressWarnings("unchecked")
public Map<String, Object> getListOfUDFAttributes(Long certificationId, String taskUid) {
	// create an empty map to hold the values
	Map<String, Object> udfAttributesMap = new HashMap<String, Object>();

	// obtain the user UDF attributes
	Set<AttributeDefinition> setOfUserUDFAttributes = userService.getUserUDFAttributes();

	// obtain the catalog UDF attributes
	Set<MetaDataDefinition> setOfCatalogUDFAttributes = userCertificationManager.getCatalogUDFAttributes();

	// add all the user UDFs into the map with a prefix of u_
	for (AttributeDefinition attributeDef : setOfUserUDFAttributes) {
		// The prefixes keep the two sources apart, e.g. user attribute "Dept" becomes "u_Dept" and
		// catalog column "DEPT" becomes "c_DEPT". Within one source, a repeated name overwrites
		// the earlier entry.
		udfAttributesMap.put("u_" + attributeDef.getName(), attributeDef);
	}

	// add all the catalog UDFs into the map with a prefix of c_
	for (MetaDataDefinition metaDef : setOfCatalogUDFAttributes) {
		// Catalog entries are keyed by their database column name, not by a display name.
		udfAttributesMap.put("c_" + metaDef.getDbColumnName(), metaDef);
	}

	return udfAttributesMap;
}

/**
 * Delegates the items matching the criteria to the specified recipient.
 *
 * @param certificationId
 * @param taskUid
 * @param recipientId
 * @param criteria
 * @param comments
 * @return the uid of the delegated task
 */
@Override
@SuppressWarnings("unchecked")
public String delegateItems(
	final Long certificationId, final String taskUid, final Long recipientId, final SearchCriteria criteria,
	final String comments) throws CertificationServiceException  {

	// This name differs from the other delegateItems overload so that log entries for the two can
	// be told apart.
	final String METHODNAME = "delegateItems-with-criteria";
	//delegated (child) task uid
	String delegatedTaskUid;
	try{
		//get active certification
		IdentityCertification idc = idcManager.getActiveCertification(
																	certificationId);

		//find certification base phase
		Integer certificationBasePhase = findCertificationBasePhase(taskUid,idc);

		//get the set of corresponding entity ids from the criteria.
		Set<Long> userEntityIds = new HashSet<Long>();
		// All four sets start empty, so the id kinds that do not match the certification type
		// reach the overload as empty lists. The sets also remove duplicate ids.
		Set<Long> roleEntityIds = new HashSet<Long>();
		Set<Long> appInstanceEntityIds = new HashSet<Long>();
		Set<Long> entitlementDefinitionEntityIds = new HashSet<Long>();

		// Only the sets for the certification type are filled. An unknown type delegates with four
		// empty lists.
		switch (idc.getType()) {
		case 3:
			// For type 3, the base phase selects the id kind: phase 1 uses user ids and phase 2
			// uses role, application instance and entitlement ids. Any other phase leaves every
			// set empty.
			if (STATE_PHASE_1.equals(certificationBasePhase)) {
				List<Long> userEIds =
					userCertificationManager.getUserEntityIdsByFilter(certificationId, taskUid, criteria);
				// A null result leaves the set empty instead of failing.
				if (userEIds != null) {
					userEntityIds = new HashSet<Long>(userEIds);
				}
			}
			else if (STATE_PHASE_2.equals(certificationBasePhase)) {
				// The three sets are handed to this call to be filled. They are not reassigned
				// afterwards.
				convertSearchCriteriaToPhase2Page1EntityIds(
					certificationId, taskUid, criteria, roleEntityIds, appInstanceEntityIds, entitlementDefinitionEntityIds);
			}
			break;
		case 12:
			List<Long> roleEIds =
				roleCertificationManager.getRoleEntityIdsByCertification(certificationId, taskUid, criteria);
			if (roleEIds != null) {
				roleEntityIds = new HashSet<Long>(roleEIds);
			}
			break;
		case 16:
			List<Long> applicationEIds = applicationInstanceCertificationManager
					.getFilteredApplicationInstanceEntityIdsByCertification(certificationId, taskUid, criteria, true);
			if (applicationEIds != null) {
				appInstanceEntityIds = new HashSet<Long>(applicationEIds);
			}
			break;
		// This is the last case, so the missing break has no effect.
		case 32:
			//fetch the entitlements
			List<Long> entitlementEIds = entitlementCertificationManager.getEntitlementEntityIdsByFilter(certificationId, taskUid, criteria);
			if (entitlementEIds != null) {
				entitlementDefinitionEntityIds = new HashSet<Long>(entitlementEIds);
			}
		}

		//delegate the relevant items
		delegatedTaskUid = delegateItems(
				idc,
				taskUid,
				certificationBasePhase,
				recipientId,
				new ArrayList<Long>(userEntityIds),
				new ArrayList<Long>(roleEntityIds),
				new ArrayList<Long>(appInstanceEntityIds),
				new ArrayList<Long>(entitlementDefinitionEntityIds),
				comments);

	}catch(InvalidArgumentException e){
		// These four types are rethrown unchanged. Everything else is wrapped into a
		// CertificationEngineException.
		logger.throwing(CLASSNAME, METHODNAME, e);
		throw e;
	}catch(CertificationIllegalStateException e){
		logger.throwing(CLASSNAME, METHODNAME, e);
		throw e;
	}catch(SelfCertificationException e){
		logger.throwing(CLASSNAME, METHODNAME, e);
		throw e;
	}catch(PrimaryReviewerDelegationException e){
		logger.throwing(CLASSNAME, METHODNAME, e);
		throw e;
	}catch (Exception e) {
		CertificationEngineException exceptionToThrow =
			(CertificationEngineException)idcUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
		logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
		throw exceptionToThrow;
	}
	logger.exiting(CLASSNAME, METHODNAME, delegatedTaskUid);
	return delegatedTaskUid;
}

}
