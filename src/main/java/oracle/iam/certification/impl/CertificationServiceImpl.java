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
import java.util.Date;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.AppInstCertificationStats;
import oracle.iam.certification.vo.CertificationHistory;
import oracle.iam.certification.vo.IDCAccountAttributeWrapper;
import oracle.iam.certification.vo.IDCApplicationInstance;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.certification.vo.IDCPolicyAttributeWrapper;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IDCUserAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.RoleCertificationStats;
import oracle.iam.certification.vo.UserCertificationStats;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import oracle.iam.certification.vo.CatalogItemWrapper;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.base.AbstractDomainObject;
import java.util.Iterator;
import oracle.iam.certification.vo.EntitlementCertificationStats;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import java.util.concurrent.Executor;
import oracle.iam.certification.util.CertificationCompletionUpdateRunnable;
import oracle.iam.certification.vo.base.BaseCatalog;

public class CertificationServiceImpl extends ApplicationObjectSupport
	implements CertificationService, CertificationConstants {

/**
 * Source class name given to the entering, exiting and throwing log calls, so every trace record
 * from this service names the same class; it is static but not final.
 */
private static String CLASSNAME = CertificationServiceImpl.class.getName();

//constants used in the code
//role name as a string
private static final String ROLE = "Role";

//Entitlement name as a string
private static final String ENTITLEMENT = "Entitlement";

//Application Instance name as a string
private static final String APP_INSTANCE = "ApplicationInstance";

/**
 * Logger taken from Log.LOGGER when the instance is built; some methods log through this field and
 * others call Log.LOGGER directly.
 */
private Logger logger = Log.LOGGER;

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
	// Plain pass-through to IDCManager: no wrapping or translation happens here, so whatever the
	// manager throws reaches the caller unchanged.
	Log.LOGGER.log(Level.FINE, "findCertifications");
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
	// Entry and exit are traced with the criteria and the resulting count, so one FINER trace
	// shows both the filter and its result.
	Log.LOGGER.entering(CLASSNAME, METHODNAME, searchCriteria);
	//delegate to the IDCManager as the implementation for the method
	long count = idcManager.countCertifications(searchCriteria);
	Log.LOGGER.exiting(CLASSNAME, METHODNAME, count);
	return count;
}

/**
 * Completes a whole certification. It rejects a task uid, loads the active certification and its
 * configuration, checks the password when the configuration asks for one, and then either signs
 * off every task returned for state 1 or, when there are none, completes the certification
 * directly. Declared exception types are logged and rethrown unchanged; any other failure is
 * turned into a CertificationEngineException by idcUtil.
 */
@Override
public CertificationInstance completeCertification(final Long certificationId, final String taskUid,
		final char[] cleartextPassword)
		throws InvalidPasswordException, NotYetCompletedException, InvalidArgumentException,
		CertificationIllegalStateException {
	final String METHODNAME = "completeCertification";

	if (logger.isLoggable(Level.FINER)) {
		// The password is masked as a fixed run of asterisks before tracing, so the trace only
		// shows whether a password was given; the argument array is built only when FINER is
		// enabled.
		String opaquePassword = (null == cleartextPassword) ? null : "********";
		Object[] arguments = { certificationId, taskUid, opaquePassword };
		logger.entering(CLASSNAME, METHODNAME, arguments);
	}

	//a task uid is not accepted when completing the whole certification
	if (null != taskUid) {
		// The error carries no arguments; a single task is completed through
		// completeCertificationTask instead.
		InvalidArgumentException exceptionToThrow = new InvalidArgumentException("IAM-8050039", null);
		logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
		throw exceptionToThrow;
	}

	//retrieve the certification using the certification id
	IdentityCertification certification = null;

	// Loading, the password check and completion share one try, so any failure that is not one of
	// the declared types, such as a runtime error from a manager, is converted by the last catch.
	try {
		//obtain the certification
		certification = idcManager.getActiveCertification(certificationId);

		//obtain the certification configuration
		certification.setConfiguration(idcManager.getCertificationConfiguration(certificationId));


		// If password is to set required, then validate the password
		if (certification.getConfiguration().isPasswordRequiredToCompleteCertification()
				&& !(this.idcUtil.validateCurrentPassword(cleartextPassword))) {

			// The && short-circuits, so when the configuration does not ask for a password the
			// clear-text array is never passed to validateCurrentPassword and may be null.
			InvalidPasswordException ipe = new InvalidPasswordException();
			Log.LOGGER.throwing(CLASSNAME, METHODNAME, ipe);
			throw ipe;
		}

		//check if there are any open tasks for this certification
		List<CertificationTaskInfo> listOfOpenTaskInfo = certificationTaskManager.getTaskInfoListByTaskState
				(certificationId, 1);

		//complete the open tasks, or the certification itself when there are none
		if (null != listOfOpenTaskInfo && !listOfOpenTaskInfo.isEmpty()) {

			//find all the task titles that cannot be complete due to uncommitted remediations
			List<String> incompleteTaskUids = new ArrayList<String>();
			// Every task is checked before any is signed off, so one task that cannot be completed
			// stops them all and nothing is changed; the certification is then completed either
			// task by task or not at all.
			for (CertificationTaskInfo openTask : listOfOpenTaskInfo) {
				if (!certificationTaskManager.canBeCompleted(openTask.getUid())) {
					incompleteTaskUids.add(openTask.getUid());
				}
			}

			//if there are remediation yet to be completed, do not complete the certification
			if (!incompleteTaskUids.isEmpty()) {

				//find the task titles that cannot be completed
				Map<String, String> taskTitleMap = certificationTaskService.getTaskTitles(incompleteTaskUids);
				// Titles are joined with " | " before each title and once more at the end, so
				// titles A and B give " | A | B | "; when the task service returns no titles the
				// error data is the empty string.
				String incompleteTaskTitles = "";

				//join the task titles
				if (null != taskTitleMap && !taskTitleMap.isEmpty()) {
					// The order of titles in the message is whatever order the map from the task
					// service yields.
					for (String taskTitle : taskTitleMap.values()) {
						incompleteTaskTitles = incompleteTaskTitles + " | " + taskTitle;
					}
					incompleteTaskTitles = incompleteTaskTitles + " | ";
				}

				//throw a not-yet-completed exception
				String[] errorData = { incompleteTaskTitles };
				// The joined title string is the only error argument, so the message lists every
				// blocked task at once.
				NotYetCompletedException nyce = new NotYetCompletedException("IAM-8010011", errorData);
				logger.throwing(CLASSNAME, METHODNAME, nyce);
				throw nyce;
			}

			//else complete the tasks
			for (CertificationTaskInfo openTaskInfo : listOfOpenTaskInfo) {
				// Each task goes through the private overload with the certification loaded above;
				// for legacy composites that overload may move the certification to its next phase
				// after each sign-off, so the same object can change state inside this loop.
				completeCertificationTask(certification, openTaskInfo.getUid());
			}

		} else {
			//if there are no task for this certification, complete the certificaton now
			completeCertificationInternal(certification);
		}

	} catch (InvalidPasswordException ex) {
		// Catch order matters: each declared type is matched first and rethrown as is, and only an
		// exception of none of these types reaches the generic conversion below.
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
		// idcUtil turns the unexpected cause into a CertificationEngineException, which is traced
		// and thrown in its place.
		CertificationEngineException exceptionToThrow = idcUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
		logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
		throw exceptionToThrow;
	}

	//convert the certification to display safe certification
	CertificationInstance certificationInstance = (null == (certification)) ? null : CertificationUtil.toCertificationInstance(certification);

	// The exit trace reads the id from the converted instance rather than from the internal
	// certification.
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

	// Completes one task. The task must be active, the certification is copied and given its full
	// certifier and configuration, the password is checked if required, and the task is refused
	// when canBeCompleted is false; only then is it signed off through the private overload.
	final String METHODNAME = "completeCertificationTask";

	// Same masking as completeCertification: only whether a password was given shows in the trace.
	if (logger.isLoggable(Level.FINER)) {
		String opaquePassword = (null == cleartextPassword) ? null : "********";
		Object[] arguments = { certificationId, taskUid, opaquePassword };
		logger.entering(CLASSNAME, METHODNAME, arguments);
	}

	//validate the task
	certificationTaskManager.getActiveTaskInfo(taskUid);

	// The active-task check above sits outside this try, so whatever it throws reaches the caller
	// without the logging and conversion done by these catches.
	try {
		//retrieve the certification using the certificationid
		IdentityCertification cert = idcManager.getCertification(certificationId);

		//create a shallow copy of the IDC
		IdentityCertification certification = new IdentityCertification();
		// copyProperties fills a new object from the loaded certification, so setting the
		// certifier and configuration below changes only the copy and not the object the manager
		// returned.
		BeanUtils.copyProperties(cert, certification);

		//get a user from the entity id of certifier
		User certifier = userService.getUser(cert.getCertifier().getId());
		// The loaded certifier is only used for its id; the full User is fetched and placed on the
		// copy.
		certification.setCertifier(certifier);

		IDCConfiguration config = idcManager.getCertificationConfiguration(certificationId);
		// The configuration must be on the copy because the private overload reads its composite
		// name to pick the sign-off state and to decide whether to check for a phase change.
		certification.setConfiguration(config);

		// if password is to set required, then validate the password
		if (config.isPasswordRequiredToCompleteCertification()
				&& !(this.idcUtil.validateCurrentPassword(cleartextPassword))) {

			InvalidPasswordException ipe = new InvalidPasswordException();
			Log.LOGGER.throwing(CLASSNAME, METHODNAME, ipe);
			throw ipe;
		}

		// Unlike completeCertification, which checks every task in state 1, only the requested
		// task is checked here, and the error carries its uid instead of task titles.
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

	// A task uid takes priority: when one is given, only that task is checked and the
	// certification id plays no part.
	if (null != taskUid) {
		return certificationTaskManager.canBeCompleted(taskUid);
	}

	// Without a task uid the whole certification is judged by IDCManager.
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
	// Starts as null, so a type code with no case below returns null instead of throwing.
	CertificationStats certStats = null;
	IdentityCertification cert = idcManager.getCertification(certId);
	// The type code picks the statistics source: 3 uses the user statistics, 16 application
	// instance, 12 role and 32 entitlement, the same routing used by delegation and reassignment.
	int certType = cert.getType();

	// There is no default branch; any other code falls through with certStats still null.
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
	// The manager's record holds only a certifier reference; it is replaced with the full User
	// from the user service before conversion to the caller-facing instance.
	IdentityCertification certification = idcManager.loadCertification(
			certificationId);
	certification.setCertifier(userService.getUser(certification
			.getCertifier().getId()));
	return CertificationUtil.toCertificationInstance(certification);
}

@Override
public CertificationInstance loadCertification(Long certificationId, String taskUid)
		throws CertificationServiceException {
	// Loads and converts exactly as the one-argument overload does.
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

	Log.LOGGER.entering(CLASSNAME, METHODNAME, certificationId);

	IDCConfiguration configuration;
	// Every failure, including a CertificationEngineException, is passed through idcUtil here,
	// whereas the global variant rethrows engine exceptions as they are.
	try{
		configuration = idcManager.getCertificationConfiguration(certificationId);
	}
	catch (Exception e) {
		CertificationEngineException exceptionToThrow = idcUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
		logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
		throw exceptionToThrow;
	}

    Log.LOGGER.exiting(CLASSNAME, METHODNAME);
	return configuration;
}

@Override
public IDCConfiguration getCertificationGlobalConfiguration(Long certificationId, String taskUid)
		throws CertificationEngineException {
	final String METHODNAME = "getCertificationGlobalConfiguration";

	Log.LOGGER.entering(CLASSNAME, METHODNAME, certificationId);

	IDCConfiguration globalConfig;
	// The administration-level configuration is loaded without the certification id, which only
	// appears in the trace and does not choose what is loaded.
	try {
		globalConfig = certificationAdministrationServiceInternal.loadCertificationConfiguration();
	} catch (CertificationEngineException e) {
		logger.throwing(CLASSNAME, METHODNAME, e);
		throw e;
	} catch (Exception e) {
		CertificationEngineException exceptionToThrow = idcUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
		logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
		throw exceptionToThrow;
	}

	Log.LOGGER.exiting(CLASSNAME, METHODNAME);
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
		// Prefixes keep a user UDF and a catalog UDF with the same name apart; user entries are
		// keyed by attribute name and catalog entries by database column name, e.g. "u_Dept" and
		// "c_DEPT".
		udfAttributesMap.put("u_" + attributeDef.getName(), attributeDef);
	}

	// add all the catalog UDFs into the map with a prefix of c_
	for (MetaDataDefinition metaDef : setOfCatalogUDFAttributes) {
		// Within one prefix a later definition with the same key replaces an earlier one, since
		// the map keeps one value per key.
		udfAttributesMap.put("c_" + metaDef.getDbColumnName(), metaDef);
	}

	// Values are of two types, AttributeDefinition under u_ keys and MetaDataDefinition under c_
	// keys, so callers cast by prefix.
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

	// Resolves the criteria to entity ids for the certification's type and base phase and passes
	// them to the private delegateItems; for any given type and phase at most one kind of id is
	// filled and the other sets stay empty.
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
		Set<Long> roleEntityIds = new HashSet<Long>();
		Set<Long> appInstanceEntityIds = new HashSet<Long>();
		Set<Long> entitlementDefinitionEntityIds = new HashSet<Long>();

		// Type 3 splits by base phase: phase 1 resolves users, phase 2 resolves page-1 items into
		// role, application instance and entitlement definition ids; any other base phase leaves
		// all four sets empty.
		switch (idc.getType()) {
		case 3:
			if (STATE_PHASE_1.equals(certificationBasePhase)) {
				List<Long> userEIds =
					userCertificationManager.getUserEntityIdsByFilter(certificationId, taskUid, criteria);
				if (userEIds != null) {
					// A null list from the manager keeps the empty set, so the private method
					// always receives non-null lists.
					userEntityIds = new HashSet<Long>(userEIds);
				}
			}
			else if (STATE_PHASE_2.equals(certificationBasePhase)) {
				// The three sets are filled in place from one unpaginated item list, sorted by
				// each item's type label.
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
		// An unrecognised type code leaves every set empty and the private method then rejects the
		// type with IAM-8010045.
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
		// The declared delegation errors are rethrown unchanged; any other exception, including a
		// CertificationEngineException, is passed through idcUtil and the result is cast and
		// thrown.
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





	/**
	 * Id-list variant: it loads the active certification, derives the base phase the same way, and
	 * forwards the caller's lists without resolving criteria; unexpected errors are converted with
	 * the static CertificationUtil helper instead of the injected one.
	 */
	@Override
	public String delegateItems(Long certificationId, String currentTaskUid, Long recipientId, List<Long> userEntityIds, List<Long> roleEntityIds,
			List<Long> appInstanceEntityIds, List<Long> entitlementDefinitionEntityIds, String comments) throws InvalidArgumentException,
			CertificationIllegalStateException, SelfCertificationException, PrimaryReviewerDelegationException, CertificationEngineException {
		final String METHODNAME = "delegateItems";
		if (logger.isLoggable(Level.FINER)) {
			// Ids go through String.valueOf, so a null id appears as "null" in the trace.
			String[] arguments = { String.valueOf(certificationId), currentTaskUid, String.valueOf(recipientId) };
			logger.entering(CLASSNAME, METHODNAME, arguments);
		}
		String delegatedTaskUid;
		try {
			IdentityCertification idc = idcManager.getActiveCertification(certificationId);
			Integer certificationBasePhase = findCertificationBasePhase(currentTaskUid, idc);
			delegatedTaskUid = delegateItems(idc, currentTaskUid, certificationBasePhase, recipientId, userEntityIds, roleEntityIds,
					appInstanceEntityIds, entitlementDefinitionEntityIds, comments);
		} catch (InvalidArgumentException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (CertificationIllegalStateException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (SelfCertificationException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (PrimaryReviewerDelegationException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (Exception e) {
			CertificationEngineException exceptionToThrow = CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
			logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
			throw exceptionToThrow;
		}

		logger.exiting(CLASSNAME, METHODNAME, delegatedTaskUid);
		return delegatedTaskUid;
	}

	/**
	 * Does the delegation. Delegation must be allowed by the configuration, and the recipient must
	 * exist and must not be a primary reviewer in the base phase. The ids are narrowed to active
	 * line items of the current task and the type's manager is called. A delegate event is then
	 * written, and the certification moves from plain phase 1 or 2 to its delegated form.
	 */
	private String delegateItems(IdentityCertification idc, String currentTaskUid,Integer certificationBasePhase, Long recipientId, List<Long> userEntityIds, List<Long> roleEntityIds,
			List<Long> appInstanceEntityIds, List<Long> entitlementDefinitionEntityIds, String comments) throws InvalidArgumentException,
					CertificationIllegalStateException, SelfCertificationException, PrimaryReviewerDelegationException, CertificationEngineException {
		final String METHODNAME = "delegateItems-private";
		if (logger.isLoggable(Level.FINER)) {
			String[] arguments = { String.valueOf(idc.getId()), currentTaskUid, String.valueOf(recipientId) };
			logger.entering(CLASSNAME, METHODNAME, arguments);
		}

		// The configuration is put on the certification so the managers receive it with the
		// certification.
		IDCConfiguration config = this.idcManager.getCertificationConfiguration(idc.getId());
		idc.setConfiguration(config);
		// Checked before the recipient lookup, so when delegation is disabled the error names the
		// certification even if the recipient is also invalid.
		if (!config.isAllowDelegation()) {
			throw new InvalidArgumentException("IAM-8010040", new String[] { idc.getName(), String.valueOf(idc.getId()) });
		}
		// A null result from getUser is the only recipient check made here.
		User delegateUser = userService.getUser(recipientId);
		if (null == delegateUser) {
			throw new InvalidArgumentException("IAM-8010041", new String[] { String.valueOf(recipientId) });
		}

		// check if the recipient is a primary reviewer
		boolean isPrimaryReviewer = idcManager.isPrimaryReviewerForPhase(recipientId, idc.getId(), certificationBasePhase);
		if (isPrimaryReviewer) {
			throw new PrimaryReviewerDelegationException(delegateUser.getDisplayName());
		}

		// who am i
		String userLogin = this.idcManager.whoami();
		User user = userService.getUserByUsername(userLogin);
		Long currentUserId = user.getId();
		String delegatedTaskUid;
		List<Long> delegatedEntityIds = null;
		List<CertificationTaskAction> listOfDelegatedTaskActions = null;
		idc.setConfiguration(config);
		switch (idc.getType()) {
		case 3:
			// multiple type items: filter for the reviewer:
			if (STATE_PHASE_1.equals(certificationBasePhase)) {
				// Filtering keeps only ids still active for the current task, and the filtered
				// list is what is delegated and later recorded in the history.
				userEntityIds = userCertificationManager.activeLineItemFilterPhaseOne(userEntityIds, currentTaskUid);
				delegatedTaskUid = userCertificationManager.delegateItemsPhaseOne(idc, currentTaskUid, currentUserId, recipientId, userEntityIds,
						comments);
				delegatedEntityIds = userEntityIds;
			} else {
				// else phase 2
				delegatedTaskUid = userCertificationManager.delegateItemsPhaseTwo(idc, currentTaskUid, currentUserId, recipientId, roleEntityIds,
						appInstanceEntityIds, entitlementDefinitionEntityIds, comments);
				// In phase 2 the history records the task actions of the new delegated task
				// instead of entity ids, so delegatedEntityIds stays null.
				listOfDelegatedTaskActions = certificationTaskManager.getTaskActionByTaskUid(delegatedTaskUid);
			}
			break;

		case 12:
			// delegate
			roleEntityIds = roleCertificationManager.activeLineItemFilterPhaseOne(roleEntityIds, currentTaskUid);
			// Returning null when nothing is left means no task, history event or state change is
			// produced, and the caller gets a null task uid.
			if (roleEntityIds.isEmpty()) {
				return null;
			}
			delegatedTaskUid = roleCertificationManager.delegateItems(idc, currentTaskUid, currentUserId, recipientId, roleEntityIds, comments);
			delegatedEntityIds = roleEntityIds;
			break;

		case 16:
			// delegate
			appInstanceEntityIds = applicationInstanceCertificationManager.activeLineItemFilterPhaseOne(appInstanceEntityIds, currentTaskUid);
			// Same early return as for roles: no active application instance left means nothing is
			// delegated or recorded.
			if (appInstanceEntityIds.isEmpty()) {
				return null;
			}
			delegatedTaskUid = applicationInstanceCertificationManager.delegateItems(idc, currentTaskUid, currentUserId, recipientId,
					appInstanceEntityIds, comments);
			delegatedEntityIds = appInstanceEntityIds;
			break;

		case 32:
			// delegate
			entitlementDefinitionEntityIds = entitlementCertificationManager.activeLineItemFilterPhaseOne(entitlementDefinitionEntityIds,
					currentTaskUid);
			// Same early return for entitlement definitions.
			if (entitlementDefinitionEntityIds.isEmpty()) {
				return null;
			}
			delegatedTaskUid = entitlementCertificationManager.delegateItems(idc, currentTaskUid, currentUserId, recipientId,
					entitlementDefinitionEntityIds, comments);
			delegatedEntityIds = entitlementDefinitionEntityIds;
			break;

		// Type codes other than 3, 12, 16 and 32 are rejected with the certification's name, id
		// and type.
		default:
			throw new CertificationIllegalStateException("IAM-8010045",
					new String[] { idc.getName(), String.valueOf(idc.getId()), String.valueOf(idc.getType()) });
		}

		// The event is written after the manager call so it can refer to the new task uid and the
		// final id list.
		this.actionHistoryHelper.insertDelegateEvent(idc.getId(), new Date(), currentUserId, currentTaskUid, recipientId, delegatedTaskUid, comments,
				delegatedEntityIds, listOfDelegatedTaskActions);
		// change state of certification to delegated
		if (idc.getCertificationState() != null) {
			// Only plain phase 1 and phase 2 move to their delegated forms; a certification in any
			// other state keeps it, but updateCertification below is still called.
			if (idc.getCertificationState().equals(STATE_PHASE_1)) {
				idc.setCertificationState(STATE_PHASE_1_D);
				idc.setUpdateDate(new Date());
			}else if (idc.getCertificationState().equals(STATE_PHASE_2)) {
				idc.setCertificationState(STATE_PHASE_2_D);
				idc.setUpdateDate(new Date());
			}
		}
		this.idcManager.updateCertification(idc);

		logger.exiting(CLASSNAME, METHODNAME, delegatedTaskUid);

		return delegatedTaskUid;
	}

	/**
	 * With a task uid the base phase comes from that active task, which must not be in a
	 * delegated, verification or final review state; without one it comes from the certification,
	 * where delegated states fold back to their plain phase and verification or final review are
	 * rejected. Both paths use the delegation error codes.
	 */
	private Integer findCertificationBasePhase(String currentTaskUid, IdentityCertification idc) {
		Integer certificationBasePhase;
		if (null != currentTaskUid) {
			Integer taskPhase = checkCertificationTaskPhaseCompatibleWithDelegationAndReassignment(currentTaskUid, true);
			certificationBasePhase =  taskPhase;
		} else {
			Integer certificationPhase = checkCertificationPhaseCompatibleWithDelegationAndReassignment(idc, true);
			certificationBasePhase =  certificationPhase;
		}
		return certificationBasePhase;
	}

	/**
	 * Mirrors the delegation criteria overload: resolves the criteria to ids of one kind for the
	 * type and base phase, then calls the private undelegation with lists copied from the sets.
	 */
	@Override
	public void unDelegateItems(Long certificationId, String currentTaskUid, SearchCriteria criteria, String comments) throws InvalidArgumentException,
			CertificationIllegalStateException, CertificationEngineException {
		final String METHODNAME = "unDelegateItems-with-criteria";
		if (logger.isLoggable(Level.FINER)) {
			String[] arguments = { String.valueOf(certificationId), currentTaskUid };
			logger.entering(CLASSNAME, METHODNAME, arguments);
		}
		try {
			IdentityCertification idc = idcManager.getActiveCertification(certificationId);
			Integer certificationBasePhase = findCertificationBasePhase(currentTaskUid, idc);

			Set<Long> userEntityIds = new HashSet<Long>();
			Set<Long> roleEntityIds = new HashSet<Long>();
			Set<Long> appInstanceEntityIds = new HashSet<Long>();
			Set<Long> entitlementDefinitionEntityIds = new HashSet<Long>();

			switch (idc.getType()) {
			case 3:
				// multiple type items: filter for the reviewer:
				if (STATE_PHASE_1.equals(certificationBasePhase)) {
					// Phase 1 of type 3 resolves users matching the criteria; a null result keeps
					// the empty set.
					List<Long> userEIds = userCertificationManager.getUserEntityIdsByFilter(certificationId, currentTaskUid, criteria);
					if (userEIds != null) {
						userEntityIds = new HashSet<Long>(userEIds);
					}
				} else if (STATE_PHASE_2.equals(certificationBasePhase)) {
					// convert the search criteria to role,
					// application instance, entitlement definition entity ids
					convertSearchCriteriaToPhase2Page1EntityIds(certificationId, currentTaskUid, criteria, roleEntityIds, appInstanceEntityIds,
							entitlementDefinitionEntityIds);
				}
				break;

			case 12:
				List<Long> roleEIds = roleCertificationManager.getRoleEntityIdsByCertification(certificationId, currentTaskUid, criteria);
				if (roleEIds != null) {
					roleEntityIds = new HashSet<Long>(roleEIds);
				}
				break;

			case 16:
				List<Long> applicationEIds = applicationInstanceCertificationManager
						.getFilteredApplicationInstanceEntityIdsByCertification(certificationId, currentTaskUid, criteria, true);
				if (applicationEIds != null) {
					appInstanceEntityIds = new HashSet<Long>(applicationEIds);
				}
				break;

			case 32:
				List<Long> entitlementEIds = entitlementCertificationManager.getEntitlementEntityIdsByFilter(certificationId, currentTaskUid, criteria);
				if (entitlementEIds != null){
					entitlementDefinitionEntityIds = new HashSet<Long>(entitlementEIds);
				}
				break;
			}
			// Raw ArrayList copies are passed; they still hold only Long values because they come
			// from Set<Long>.
			this.unDelegateItems(idc, currentTaskUid, certificationBasePhase, new ArrayList(userEntityIds), new ArrayList(roleEntityIds),
					new ArrayList(appInstanceEntityIds), new ArrayList(entitlementDefinitionEntityIds), comments);
		} catch (InvalidArgumentException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (CertificationIllegalStateException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (Exception e) {
			CertificationEngineException exceptionToThrow = CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
			logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
			throw exceptionToThrow;
		}
		logger.exiting(CLASSNAME, METHODNAME);
	}

	/**
	 * Id-list variant: derives the base phase from the task or the certification and forwards the
	 * caller's lists unchanged to the private method.
	 */
	@Override
	public void unDelegateItems(Long certificationId, String currentTaskUid, List<Long> userEntityIds, List<Long> roleEntityIds,
			List<Long> appInstanceEntityIds, List<Long> entitlementDefinitionEntityIds, String comments) throws InvalidArgumentException,
			CertificationIllegalStateException, CertificationEngineException {
		final String METHODNAME = "unDelegateItems";
		if (logger.isLoggable(Level.FINER)) {
			String[] arguments = { String.valueOf(certificationId), currentTaskUid };
			logger.entering(CLASSNAME, METHODNAME, arguments);
		}
		try {
			IdentityCertification idc = idcManager.getActiveCertification(certificationId);
			Integer certificationBasePhase = findCertificationBasePhase(currentTaskUid, idc);
			unDelegateItems(idc, currentTaskUid, certificationBasePhase, userEntityIds, roleEntityIds, appInstanceEntityIds, entitlementDefinitionEntityIds, comments);
		} catch (InvalidArgumentException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (CertificationIllegalStateException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (Exception e) {
			CertificationEngineException exceptionToThrow = CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
			logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
			throw exceptionToThrow;
		}
		logger.exiting(CLASSNAME, METHODNAME);
	}

	/**
	 * Undoes delegation. The task actions being undone are collected first, the ids are narrowed
	 * to delegated items of the current task, and the type's manager undelegates them. Every task
	 * left empty is then signed off and its sign-off state sent to the task service, and the
	 * certification returns to its base phase when all tasks in its current state are empty. The
	 * undelegate event is written last.
	 */
	private void unDelegateItems(IdentityCertification idc, String currentTaskUid,Integer certificationBasePhase, List<Long> userEntityIds, List<Long> roleEntityIds,
			List<Long> appInstanceEntityIds, List<Long> entitlementDefinitionEntityIds, String comments) throws InvalidArgumentException,
					CertificationIllegalStateException, CertificationEngineException {
		final String METHODNAME = "unDelegateItems";
		if (logger.isLoggable(Level.FINER)) {
			String[] arguments = { String.valueOf(idc.getId()), currentTaskUid };
			logger.entering(CLASSNAME, METHODNAME, arguments);
		}
		IDCConfiguration config = this.idcManager.getCertificationConfiguration(idc.getId());
		idc.setConfiguration(config);
		// The current login is turned into a User so its id can be stored as the actor of the
		// undelegation.
		String userLogin = this.idcManager.whoami();
		User currentUser = userService.getUserByUsername(userLogin);
		Long currentUserId = currentUser.getId();
		List<CertificationTaskAction> listOfUndelegatedTaskActions;
		switch (idc.getType()) {
		case 3:
			// For type 3 the task actions are read before anything changes so the history
			// describes the items as they were delegated; the helper receives all four id lists in
			// both phases.
			listOfUndelegatedTaskActions = actionHistoryHelper.getUserCertificationUndelegatedTaskActions(idc.getId(), currentTaskUid, userEntityIds, roleEntityIds,appInstanceEntityIds,entitlementDefinitionEntityIds);
			if (STATE_PHASE_1.equals(certificationBasePhase)) {
				// An empty filtered set ends the method at once, skipping the sign-off pass and
				// the history event.
				userEntityIds = userCertificationManager.undelegationFilterPhaseOne(userEntityIds, currentTaskUid);
				if (userEntityIds.isEmpty()) {
					return;
				}
				userCertificationManager.unDelegateItemsPhaseOne(idc, currentTaskUid, currentUserId, userEntityIds, comments);
			} else {
				// else phase2
				Map<EntityType, Set<Long>> details = userCertificationManager.counterRotatePhaseTwoItems(idc.getId(), currentTaskUid, roleEntityIds,
						appInstanceEntityIds, entitlementDefinitionEntityIds);
				Map<EntityType, List<Long>> delegatedDetails = userCertificationManager.undelegationFilterPhaseTwo(details, currentTaskUid);
				// Nothing delegated remains in any type, so the method returns before sign-off and
				// history.
				if (delegatedDetails.isEmpty()) {
					return;
				}
				userCertificationManager.unDelegateItemsPhaseTwo(idc, currentUserId, delegatedDetails, comments);
			}
			break;

		case 12:
			// For roles, application instances and entitlements the delegated task actions are
			// looked up by entity type before the ids are filtered.
			listOfUndelegatedTaskActions = certificationTaskManager.getDelegatedTaskActions(roleEntityIds, EntityType.ROLE,idc.getId());
			roleEntityIds = roleCertificationManager.undelegationFilterPhaseOne(roleEntityIds, currentTaskUid);
			if (roleEntityIds.isEmpty()) {
				return;
			}
			roleCertificationManager.unDelegateItems(idc, currentTaskUid, currentUserId, roleEntityIds, comments);
			break;

		case 16:
			listOfUndelegatedTaskActions = certificationTaskManager.getDelegatedTaskActions(appInstanceEntityIds, EntityType.APPLICATION_INSTANCE,idc.getId());
			appInstanceEntityIds = applicationInstanceCertificationManager.undelegationFilterPhaseOne(appInstanceEntityIds, currentTaskUid);
			if (appInstanceEntityIds.isEmpty()) {
				return;
			}
			applicationInstanceCertificationManager.unDelegateItems(idc, currentTaskUid, currentUserId, appInstanceEntityIds, comments);
			break;

		case 32:
			listOfUndelegatedTaskActions = certificationTaskManager.getDelegatedTaskActions(entitlementDefinitionEntityIds, EntityType.ENTITLEMENT_DEFINITION,idc.getId());
			entitlementDefinitionEntityIds = entitlementCertificationManager.undelegationFilterPhaseOne(entitlementDefinitionEntityIds, currentTaskUid);
			if (entitlementDefinitionEntityIds.isEmpty()) {
				return;
			}
			entitlementCertificationManager.unDelegateItems(idc, currentTaskUid, currentUserId, entitlementDefinitionEntityIds, comments);
			break;

		default:
			throw new CertificationIllegalStateException("IAM-8010045",
					new String[] { idc.getName(), String.valueOf(idc.getId()), String.valueOf(idc.getType()) });
		}
		
		// update sign off task status
		List<String> emptyTasks = this.certificationTaskManager.getEmptyTaskUids(idc.getId(), idc.getCertificationState());
		if ((null != emptyTasks) && (!emptyTasks.isEmpty())) {
			logger.info(" found " + emptyTasks.size() + " empty tasks.");
			for (String taskUid : emptyTasks) {
				// Each empty task gets its own sign-off timestamp taken inside the loop.
				Date signOffTimestamp = new Date();
				this.certificationTaskManager.signOffTask(taskUid, signOffTimestamp);
				// and update completion status in SOA UI
				// get the task info data for this task
				CertificationTaskInfo undelegatedTaskInfo = certificationTaskManager.getTaskInfo(taskUid);
				// A task without info or reviewer, or whose reviewer cannot be loaded, is signed
				// off locally but its status in the task service is not updated.
				if (null != undelegatedTaskInfo && undelegatedTaskInfo.getReviewerId() != null) {
					User user = userService.getUser(undelegatedTaskInfo.getReviewerId());
					if (user != null) {
						String taskAssignee = user.getUserName();
						// Legacy composites always get "Sign Off"; otherwise getSignOffState
						// returns "OK" when the task still has delegated items in plain phase 1 or
						// 2.
						String signOffState = "Sign Off";
						if ((!IDCConfiguration.isLegacyComposite(config.getCompositeName()))) {
							signOffState = getSignOffState(undelegatedTaskInfo.getCertificationState(), taskUid);
						}
						// update status
						this.certificationTaskService.updateCertificationSignOff(taskUid, taskAssignee, signOffState);
					}
				}
			}
			// check whether all delegated tasks are empty
			List<CertificationTaskInfo> delegatedTasks = this.certificationTaskManager.getTaskInfo(idc.getId(), idc.getCertificationState());
			if (null != delegatedTasks && !delegatedTasks.isEmpty()) {
				logger.fine("found " + delegatedTasks.size() + " delegated tasks, certId : " + idc.getId());
				if (emptyTasks.size() == delegatedTasks.size()) { // all delegated tasks are empty
					logger.fine("all delegated tasks are empty, updating certification state to its base state , certId : " + idc.getId());
					// The base phase derived at the start replaces the current state.
					idc.setCertificationState(certificationBasePhase);
					idc.setUpdateDate(new Date());
					this.idcManager.updateCertification(idc);
				}
			}
		}
		// Written whether or not empty tasks were found, but never after one of the early returns
		// above.
		this.actionHistoryHelper.insertUnDelegateEvent(idc.getId(), new Date(), currentUserId, currentTaskUid, listOfUndelegatedTaskActions, comments);
		logger.exiting(CLASSNAME, METHODNAME);
	}

	

	
		
	
	
	
	
	
	/**
	 * Resolves criteria to user ids for type 3 or role ids for type 12 and calls the set-based
	 * overload; for any other type empty sets are passed on.
	 */
	public IdentityCertification reassignItemsPhase1(Long certificationId,
			String taskId, Long recipientId, SearchCriteria criteria,
			String comments) throws InvalidArgumentException, CertificationIllegalStateException,
			CertificationEngineException {
		final String METHODNAME = "reassignItemsPhae1-with-criteria";
		
		// Stays null when the set-based overload finds nothing to reassign, and that null is
		// returned.
		IdentityCertification newCert = null;
		try{
			Set<Long> userEntityIds = new HashSet<Long>();
			Set<Long> roleEntityIds = new HashSet<Long>();
			Set<Long> appInstanceEntityIds = new HashSet<Long>();
			Set<Long> entitlementDefinitionEntityIds = new HashSet<Long>();
			IdentityCertification idc = idcManager.getActiveCertification(certificationId);
			 switch (idc.getType()) {
			 case 3:
				 List<Long> userEIds = userCertificationManager.getUserEntityIdsByFilter(certificationId, taskId, criteria);
				 if(userEIds != null){
					 userEntityIds = new HashSet<>(userEIds);
				 }
				 break;
			 case 12:
				 List<Long> roleEIds = roleCertificationManager.getRoleEntityIdsByCertification(certificationId, taskId, criteria);
				 if(roleEIds != null){
					 roleEntityIds = new HashSet<>(roleEIds);
				 }
				 break;
			 default:
				break;
			 }
			// The application instance and entitlement definition sets are passed empty because
			// criteria here are resolved only for types 3 and 12.
			newCert = reassignItemsPhase1(certificationId, taskId, recipientId, userEntityIds, roleEntityIds, appInstanceEntityIds, entitlementDefinitionEntityIds, comments);
		}catch (InvalidArgumentException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (CertificationIllegalStateException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (Exception e) {
			CertificationEngineException exceptionToThrow = idcUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
			logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
			throw exceptionToThrow;
		}
		logger.exiting(CLASSNAME, METHODNAME, newCert);
		return newCert;
	}
	
	/**
	 * Moves phase-1 line items to a new reviewer by building a new certification from them.
	 * Reassignment must be allowed, the recipient must exist and the base phase must be phase 1.
	 * The ids are narrowed to active items, the type's helper creates the new certification, and
	 * the items are marked reassigned on the current task. A reassign event pointing at the new
	 * certification's task is then written, and the original certification's state and stamps are
	 * updated.
	 */
	public IdentityCertification reassignItemsPhase1(Long certificationId,
			String currentTaskUid, Long recipientId, Set<Long> userEntityIds,
			Set<Long> roleEntityIds, Set<Long> appInstEntityIds,
			Set<Long> entDefnEntityIds, String comments) throws InvalidArgumentException,
			CertificationIllegalStateException, CertificationEngineException, SelfCertificationException {
		final String METHODNAME = "reassignItemsPhase1";
		
		if (logger.isLoggable(Level.FINER)) {
			Object[] arguments = { String.valueOf(certificationId),
					currentTaskUid, String.valueOf(recipientId) };
			logger.entering(CLASSNAME, METHODNAME, arguments);
		}
		
		IdentityCertification newCert;
		
		try {
				IdentityCertification origCert = idcManager.getActiveCertification(certificationId);
				IDCConfiguration config = idcManager.getCertificationConfiguration(origCert.getId());
				
				// Reassignment has its own configuration flag, checked separately from delegation.
				if(!config.isAllowReassignment()){
					throw new InvalidArgumentException("IAM-8010050", new String[]{origCert.getName(), String.valueOf(origCert.getId())});
				}
				
				User newReviewer = userService.getUser(recipientId);
				
				if(null == newReviewer){
					throw new InvalidArgumentException("IAM-8010051", new String[]{String.valueOf(recipientId)});
				}
				
				// Passing false selects the reassignment error codes in both phase checks.
				Integer certificationBasePhase;
				if(null != currentTaskUid){
					Integer taskPhase = checkCertificationTaskPhaseCompatibleWithDelegationAndReassignment(currentTaskUid, false);
					certificationBasePhase = taskPhase;
				}else{
					Integer certificationPhase = checkCertificationPhaseCompatibleWithDelegationAndReassignment(origCert, false);
					certificationBasePhase = certificationPhase;
				}
				
				// Only phase 1 is accepted; phase-2 reassignment goes through reassignItemsPhase2,
				// which moves items to a new task in the same certification instead of a new
				// certification.
				if(!CertificationConstants.STATE_PHASE_1.equals(certificationBasePhase)){
					throw new CertificationIllegalStateException("IAM-8010054", new String[]{String.valueOf(certificationBasePhase)});
				}
				
				String userLogin = idcManager.whoami();
				User origReviewer = userService.getUserByUsername(userLogin);
				
				origCert.setConfiguration(config);
				
				// One timestamp is shared by the item marks and the history event so both carry
				// the same action date.
				final Date actionDate = new Date();
				
				Set<Long> reassignedEntityIds;
				
				 switch (origCert.getType()) {
				 case 3:
					 // The filter result is copied into a new HashSet, and that set, not the
					 // caller's, is what gets reassigned and recorded.
					 userEntityIds = 
							 new HashSet<Long>(userCertificationManager.activeLineItemFilterPhaseOne(userEntityIds, currentTaskUid));
					 if (userEntityIds.isEmpty()) {
						 // Returning null here skips the history, state and stats updates, and the
						 // caller gets no new certification.
						 return null;
					 }
					 
					 // The helper builds the new certification from the original, both reviewers
					 // and the filtered ids before the items are marked, so the new certification
					 // exists when the marks refer to the new reviewer.
					 newCert = userCertificationHelper.createCertFromItems(origCert, origReviewer, newReviewer, userEntityIds, comments);
					 userCertificationManager.markItemsReassigned(currentTaskUid, userEntityIds, EntityType.USER, origReviewer.getId(), newReviewer.getId(), comments, actionDate);
					 
					 reassignedEntityIds = userEntityIds;
					 
					 break;
				 case 12:
					 roleEntityIds = 
							 new HashSet<Long>(roleCertificationManager.activeLineItemFilterPhaseOne(roleEntityIds, currentTaskUid));
					 if (roleEntityIds.isEmpty()) {
						 return null;
					 }
					 
					 newCert = roleCertificationHelper.createCertFromItems(origCert, origReviewer, newReviewer, roleEntityIds, comments);
					 roleCertificationManager.markItemsReassigned(currentTaskUid, roleEntityIds, EntityType.ROLE, origReviewer.getId(), newReviewer.getId(), comments, actionDate);
					 
					 reassignedEntityIds = roleEntityIds;
					 
					 break;
				 case 16:
					 appInstEntityIds = 
							 new HashSet<Long>(applicationInstanceCertificationManager.activeLineItemFilterPhaseOne(appInstEntityIds, currentTaskUid));
					 if (appInstEntityIds.isEmpty()) {
						return null;
					 }
					 
					 newCert = applicationCertificationHelper.createCertFromItems(origCert, origReviewer, newReviewer, appInstEntityIds, comments);
					 applicationInstanceCertificationManager.markItemsReassigned(currentTaskUid, appInstEntityIds, EntityType.APPLICATION_INSTANCE, origReviewer.getId(), newReviewer.getId(), comments, actionDate);
					 
					 reassignedEntityIds = appInstEntityIds;
					 
					 break;
				 case 32:
					 entDefnEntityIds = 
							 new HashSet<Long>(entitlementCertificationManager.activeLineItemFilterPhaseOne(entDefnEntityIds, currentTaskUid));
					 if (entDefnEntityIds.isEmpty()) {
					 	return null;
					 }
					 
					 newCert = dataOwnerCertificationHelper.createCertFromItems(origCert, origReviewer, newReviewer, entDefnEntityIds, comments);
					 entitlementCertificationManager.markItemsReassigned(currentTaskUid, entDefnEntityIds, EntityType.ENTITLEMENT_DEFINITION, origReviewer.getId(), newReviewer.getId(), comments, actionDate);
					 
					 reassignedEntityIds = entDefnEntityIds;
					 
					 break;
				 default:
					 throw new CertificationIllegalStateException("IAM-8010045", new String[]{origCert.getName(), String.valueOf(origCert.getId()), String.valueOf(origCert.getType())});
				 }
				 
				 // The new reviewer's task is the first task of the new certification in its
				 // current state; the helper is expected to have created at least one.
				 List<CertificationTaskInfo> listOfNewCertTaskInfo = certificationTaskManager.getTaskInfo(newCert.getId(), newCert.getCertificationState());
				 String newReviewerTaskUid = listOfNewCertTaskInfo.get(0).getUid();
				 
				 actionHistoryHelper.insertReassignEvent(certificationId, actionDate, origReviewer.getId(), currentTaskUid, newReviewer.getId(), newReviewerTaskUid, comments, newCert.getId(), new ArrayList<>(reassignedEntityIds));
				 
				 // Both updates apply to the original certification, not to the new one.
				 setCertificationInProgress(certificationId);
				 updateCertificationUpdateStats(certificationId);
		} catch (InvalidArgumentException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (CertificationIllegalStateException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (SelfCertificationException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (Exception e) {
			CertificationEngineException exceptionToThrow = idcUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
			logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
			throw exceptionToThrow;
		}
		
		// newCert is set on every path that reaches here, since each case either assigns it or
		// returns and the default throws.
		logger.exiting(CLASSNAME, METHODNAME, newCert.getName());
		return newCert;
	}
	
	/**
	 * Moves phase-2 items of a type-3 certification to a new reassignment task for the recipient
	 * within the same certification; any other type is rejected. Reassignment must be allowed, the
	 * recipient must exist and the base phase must be phase 2.
	 */
	public String reassignItemsPhase2(Long certificationId,
			String currentTaskUid, Long recipientId, Set<Long> userEntityIds,
			Set<Long> roleIds, Set<Long> appInstanceIds,
			Set<Long> entitlementDefinitionIds, String comments) throws InvalidArgumentException,
			CertificationIllegalStateException, CertificationEngineException {
		final String METHODNAME = "reassignItemsPhase2";
		
		if (logger.isLoggable(Level.FINER)) {
			Object[] arguments = { String.valueOf(certificationId),
					currentTaskUid, String.valueOf(recipientId) };
			logger.entering(CLASSNAME, METHODNAME, arguments);
		}
		
		String reassignmentTaskUid;
		
		try {
			IdentityCertification idc = idcManager.getActiveCertification(certificationId);
			IDCConfiguration config = idcManager.getCertificationConfiguration(idc.getId());
			idc.setConfiguration(config);
			
			if(!config.isAllowReassignment()){
				throw new InvalidArgumentException("IAM-8010050", new String[]{idc.getName(), String.valueOf(idc.getId())});
			}
			
			User recipientUser = userService.getUser(recipientId);
			if(null == recipientUser){
				throw new InvalidArgumentException("IAM-8010051", new String[]{String.valueOf(recipientId)});
			}
			
			Integer certificationBasePhase;
			if(null != currentTaskUid){
				Integer taskPhase = checkCertificationTaskPhaseCompatibleWithDelegationAndReassignment(currentTaskUid, false);
				certificationBasePhase = taskPhase;
			}else{
				Integer certificationPhase = checkCertificationPhaseCompatibleWithDelegationAndReassignment(idc, false);
				certificationBasePhase = certificationPhase;
			}
			
			// Only phase 2 is accepted here; phase-1 reassignment creates a new certification
			// instead.
			if(!CertificationConstants.STATE_PHASE_2.equals(certificationBasePhase)){
				throw new CertificationIllegalStateException("IAM-8010054", new String[]{String.valueOf(certificationBasePhase)});
			}
			
			 switch (idc.getType()) {
			 case 3:
					// The requested ids are grouped by entity type and then narrowed to items
					// still active for the current task; if none remain, null is returned and no
					// task is created.
					Map<EntityType, Set<Long>> details = 
						userCertificationManager.counterRotatePhaseTwoItems(certificationId, currentTaskUid, roleIds, appInstanceIds, entitlementDefinitionIds);
					Map<EntityType, Set<Long>> activeDetails = 
						userCertificationManager.activeLineItemDetailFilterPhaseTwo(details, currentTaskUid);
					if (activeDetails.isEmpty()) {
						return null;
					}

					// The task is created first because its uid is written onto the entities and
					// the reviewer info and is referenced by the history event.
					reassignmentTaskUid = certificationTaskManager.createPhase2ReassignmentTask(idc, recipientUser);
					certificationTaskManager.reassignEntitiesForPhase2(idc, recipientUser, reassignmentTaskUid, activeDetails);
					userCertificationManager.updateReviewerInfoByEntities(idc, recipientUser, reassignmentTaskUid, activeDetails);
					
					actionHistoryHelper.insertUserCertificationPhase2ReassignEvent(certificationId, new Date(), currentTaskUid, recipientId, reassignmentTaskUid, activeDetails, comments);
					break;
				 default:
					 throw new CertificationIllegalStateException("IAM-8010045", new String[]{idc.getName(), String.valueOf(idc.getId()), String.valueOf(idc.getType())});
			 }
		} catch (InvalidArgumentException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (CertificationIllegalStateException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (Exception e) {
			CertificationEngineException exceptionToThrow = idcUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
			logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
			throw exceptionToThrow;
		}
		
		logger.exiting(CLASSNAME, METHODNAME, reassignmentTaskUid);
		return reassignmentTaskUid;
	}
	
	/**
	 * Criteria variant: turns the criteria into role, application instance and entitlement
	 * definition ids from the page-1 item list and passes null for the user ids.
	 */
	public String reassignItemsPhase2(Long certificationId, String taskUid,
			Long recipientId, SearchCriteria criteria, String comments) throws InvalidArgumentException,
			CertificationIllegalStateException, CertificationEngineException {
		
		Set<Long> roleIds = new HashSet<>();
		Set<Long> appInstanceIds = new HashSet<>();
		Set<Long> entitlementDefinitionIds = new HashSet<>();
		
		convertSearchCriteriaToPhase2Page1EntityIds(certificationId, taskUid, criteria, roleIds, appInstanceIds, entitlementDefinitionIds);
		
		return reassignItemsPhase2(certificationId, taskUid, recipientId, null, roleIds, appInstanceIds, entitlementDefinitionIds, comments);
	}
	
	/**
	 * Returns 0 when the task or the certification is not found; with a task uid the certification
	 * id is not consulted.
	 */
	public Integer getPhase(Long certificationId, String taskUid){
		Integer retState = Integer.valueOf(0);
		if(taskUid != null){
			CertificationTaskInfo taskInfo = certificationTaskManager.getTaskInfo(taskUid);
			if(taskInfo != null){
				retState = taskInfo.getCertificationState();
			}
		}else{
			IdentityCertification certification = idcManager.getCertification(certificationId);
			if(certification != null){
				retState = certification.getCertificationState();
			}
		}
		
		return retState;
	}
	
	public List<CertificationHistory> getCertificationHistory(
			Long certificationId, String taskUid, EntityType entityType,
			Long parentId, Long childId) throws CertificationServiceException {
		// History is read by certification, entity type and parent and child ids.
		List<CertificationHistory> chList = idcManager.getCertificationHistory(certificationId, entityType, parentId, childId);
		return chList; 
	}
	
	public AppInstCertificationStats getAppInstCertificationStats(Long certId,
			String certificationTaskId) throws CertificationServiceException {
		// Statistics come from IDCManager for the certification and task.
		return idcManager.getAppInstCertificationStats(certId, certificationTaskId);
	}
	
	public List<IDCApplicationInstance> getIDCApplicationInstancesByBatch(
			Long certificationId, String taskId, PaginationContext paginationContext,
			SearchCriteria searchCriteria) throws CertificationServiceException {
		// The trailing true is passed to the manager as given.
		return applicationInstanceCertificationManager
				.getBatchIDCApplicationInstancesByCertification(certificationId, taskId, 
						paginationContext, searchCriteria, true);
	}

	public List<IDCAccountAttributeWrapper> loadBatchApplicationInstanceAccounts(
			Long certificationId, String taskId, Long applicationInstanceEntityId,
			PaginationContext paginationContext, SearchCriteria searchCriteria) throws CertificationServiceException {
		return applicationInstanceCertificationManager
				.loadBatchApplicationInstanceAccounts(certificationId, taskId, 
						applicationInstanceEntityId, paginationContext, searchCriteria);
	}
	
	public Long getFilteredAccountAttributeValueCountByCertification(
			Long certificationId, String certificationTaskId, Long applicationInstanceEntityId,
			SearchCriteria searchCriteria) throws CertificationServiceException {
		return applicationInstanceCertificationManager
				.getFilteredAccountAttributeValueCountByCertification(certificationId, certificationTaskId, 
						applicationInstanceEntityId, searchCriteria);
	}
	
	public void updateApplicationInstanceCertificationComments(Long certificationId,
			String taskUid, Set<Long> applicationEntityIds, String comments) throws CertificationServiceException {
		// Only the comments are changed; no history event, state change or stats update follows.
		applicationInstanceCertificationManager
			.updateApplicationInstanceCertificationComments(certificationId, taskUid, applicationEntityIds, comments);
	}
	
	public void updateApplicationInstanceCertificationComments(
			Long certificationId, String certificationTaskId, SearchCriteria searchCriteria,
			String comments) throws CertificationServiceException {
		
		// The manager gets criteria converted to a map by CertificationUtil, and the result is
		// wrapped in a HashSet, which drops duplicate ids.
		Set<Long> applicationEntityIds = new HashSet<>(applicationInstanceCertificationManager
				.getApplicationInstanceEntityIdsByFilter(certificationId, certificationTaskId, 
						CertificationUtil.convertSearchCriteria(searchCriteria)));
		
		// Nothing is updated when the filter matches no application instance.
		if(applicationEntityIds != null && applicationEntityIds.size() > 0){
			applicationInstanceCertificationManager.updateApplicationInstanceCertificationComments(certificationId, 
					certificationTaskId, applicationEntityIds, comments);
		}
	}
	
	public void certifyRemainingApplicationInstanceContent(Long certificationId,
			String taskUid, Set<Long> applicationEntityIds, String comments) throws CertificationServiceException {
		applicationInstanceCertificationManager.certifyRemainingApplicationInstanceContent(certificationId, 
				taskUid, applicationEntityIds, comments);
		// A certification still in its new state moves to in progress, and its update date and
		// user are refreshed.
		setCertificationInProgress(certificationId);
		updateCertificationUpdateStats(certificationId);
	}

	public void certifyRemainingApplicationInstanceContent(
			Long certificationId, String certificationTaskId, SearchCriteria searchCriteria,
			String comments) throws CertificationServiceException {
		Set<Long> applicationEntityIds = new HashSet<>(applicationInstanceCertificationManager
				.getApplicationInstanceEntityIdsByFilter(certificationId, certificationTaskId, 
						CertificationUtil.convertSearchCriteria(searchCriteria)));
		
		// When the filter matches nothing, the state and stats updates are skipped too.
		if(applicationEntityIds != null && applicationEntityIds.size() > 0){
			applicationInstanceCertificationManager.certifyRemainingApplicationInstanceContent(certificationId, 
					certificationTaskId, applicationEntityIds, comments);
			setCertificationInProgress(certificationId);
			updateCertificationUpdateStats(certificationId);
		}
	}
	
	public void certifyApplicationInstances(Long certificationId, String taskUid,
			Integer status, SearchCriteria searchCriteria, String comments) throws CertificationServiceException {
		Set<Long> applicationEntityIds = new HashSet<>(applicationInstanceCertificationManager
				.getApplicationInstanceEntityIdsByFilter(certificationId, taskUid, 
						CertificationUtil.convertSearchCriteria(searchCriteria)));
		
		// The set-based overload runs only when at least one application instance matches.
		if(applicationEntityIds != null && applicationEntityIds.size() > 0){
			certifyApplicationInstances(certificationId, taskUid, status, applicationEntityIds, comments);
		}
	}





	@Override
	public void certifyApplicationInstances(Long certificationId, String taskUid,
                                            Integer status, Set<Long> applicationEntityIds, String comments)
			throws CertificationServiceException {
		// The decision goes to the manager first, and a line-item decision event for the same
		// status and ids is recorded after it.
		applicationInstanceCertificationManager.certifyApplicationInstances(certificationId, taskUid,
				applicationEntityIds, status, comments);
		actionHistoryHelper.insertLineItemDecisionEvent(certificationId, new Date(), status,
				taskUid, new ArrayList<Long>(applicationEntityIds), EntityType.APPLICATION_INSTANCE, comments);
	}

	@Override
	public void certifyApplicationInstanceEntitlements(Long certificationId, String taskUid, Long appInstEntityId,
                                                       Set<Long> accountEntityIds, Set<Long> entAsgnEntityIds, Integer decision, Date endDate, String comments) throws CertificationServiceException {
		// One history entry for the decision and the current user is built first; the manager then
		// adds assignment and account records to the shared lists, and everything is stored in a
		// single insert. Entitlement assignments are certified before accounts.
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope>();
		actionHistoryHelper.addEventData(actionHistoryHelper.getAction(decision), certificationId,
				userService.getUserByUsername(idcManager.whoami()).getId(), taskUid, null, null,
				comments, new Date(), null, actionHistoryList);
		applicationInstanceCertificationManager.certifyEntitlementAssignment(certificationId, taskUid, appInstEntityId, entAsgnEntityIds, decision, endDate, comments, actionHistoryList, actionHistoryScopeList);
		applicationInstanceCertificationManager.certifyAccounts(certificationId, taskUid, appInstEntityId, accountEntityIds, decision, endDate, comments, actionHistoryList, actionHistoryScopeList);
		actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
		setCertificationInProgress(certificationId);
		updateCertificationUpdateStats(certificationId);
	}

	@Override
	public void certifyApplicationInstanceEntitlements(Long certificationId, String taskUid, Long appInstEntityId, SearchCriteria searchCriteria, Integer decision, Date endDate, String comments) throws CertificationServiceException {
		// Same flow as the id-based overload, with the criteria passed to the manager instead of
		// explicit ids.
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope>();
		actionHistoryHelper.addEventData(actionHistoryHelper.getAction(decision), certificationId, userService.getUserByUsername(idcManager.whoami()).getId(), taskUid, null, null, comments, new Date(), null, actionHistoryList);
		applicationInstanceCertificationManager.certifyEntitlementAssignment(certificationId, taskUid, appInstEntityId, searchCriteria, decision, endDate, comments, actionHistoryList, actionHistoryScopeList);
		applicationInstanceCertificationManager.certifyAccounts(certificationId, taskUid, appInstEntityId, searchCriteria, decision, endDate, comments, actionHistoryList, actionHistoryScopeList);
		actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
		setCertificationInProgress(certificationId);
		updateCertificationUpdateStats(certificationId);
	}

	@Override
	public void updateApplicationInstanceEntitlementComments(Long certificationId,
			String taskUid, Long appInstEntityId, Set<Long> accountEntityIds,
			Set<Long> entAsgnEntityIds, String comments) throws CertificationServiceException {
		// Assignment comments are updated before account comments, then the certification state
		// and stamps are refreshed.
		applicationInstanceCertificationManager.updateEntitlementAssignmentComments(certificationId, taskUid, entAsgnEntityIds, comments);
		applicationInstanceCertificationManager.updateAccountComments(certificationId, taskUid, accountEntityIds, comments);
		setCertificationInProgress(certificationId);
		updateCertificationUpdateStats(certificationId);
	}

	@Override
	public void updateApplicationInstanceEntitlementComments(Long certificationId, String taskUid, Long appInstEntityId, SearchCriteria searchCriteria, String comments) throws CertificationServiceException {
		applicationInstanceCertificationManager.updateEntitlementAssignmentComments(certificationId, taskUid, appInstEntityId, searchCriteria, comments);
		applicationInstanceCertificationManager.updateAccountComments(certificationId, taskUid, appInstEntityId, searchCriteria, comments);
		setCertificationInProgress(certificationId);
		updateCertificationUpdateStats(certificationId);
	}

	@Override
	public Long getFilteredApplicationInstanceCountByCertification(Long idcId, String taskUid, SearchCriteria searchCriteria) throws CertificationServiceException {
		// The count comes straight from the manager with the trailing flag set to true.
		return applicationInstanceCertificationManager.getFilteredApplicationInstanceCountByCertification(idcId, taskUid, searchCriteria, true);
	}

	@Override
	public RoleCertificationStats getRoleCertificationStats(Long certId, String taskUserName)
			throws CertificationServiceException {
		// The task argument is named taskUserName but is passed through unchanged.
		return idcManager.getRoleCertificationStats(certId, taskUserName);
	}


	@Deprecated
	public Long getRolePolicyEntitlementCount(Long idcId, Map<String, Object> parameters) throws CertificationServiceException {
		throw new UnsupportedOperationException("method not implemented");
	}

	@Override
	public List<IDCRoleUser> getRoleMembersByBatch(Long idcId, String taskUid, Long roleEntityId, PaginationContext paginationContext, SearchCriteria searchCriteria) throws CertificationServiceException {
		// Paging and criteria go straight to the role manager.
		return roleCertificationManager.getRoleMembersByBatch(idcId, taskUid, roleEntityId, paginationContext, searchCriteria);
	}

	@Override
	public List<IDCPolicyAttributeWrapper> getRolePolicyEntitlementsByBatch(Long idcId, String taskUid, Long roleEntityId, PaginationContext paginationContext, SearchCriteria searchCriteria) throws CertificationServiceException {
		List<IDCPolicyAttributeWrapper> idcPolicyAttributeWrappers = roleCertificationManager.getRolePolicyEntitlementsByBatch(idcId, taskUid, roleEntityId, paginationContext, searchCriteria);
		return idcPolicyAttributeWrappers;
	}

	@Override
	public Long getRoleMemberCount(Long idcId, String taskUid, Long roleEntityId, SearchCriteria searchCriteria) throws CertificationServiceException {
		return roleCertificationManager.getRoleMemberCount(idcId, taskUid, roleEntityId, searchCriteria);
	}

	@Override
	public Long getRolePolicyEntitlementCount(Long idcId, String taskUid, Long roleEntityId, SearchCriteria searchCriteria) throws CertificationServiceException {
		return roleCertificationManager.getRolePolicyEntitlementCount(idcId, taskUid, roleEntityId, searchCriteria);
	}

	@Override
	public void updateRoleMemberStatusWithFilter(Long idcId, String taskUid, Long roleEntityId, SearchCriteria searchCriteria, Integer status, Date endDate, String comments) throws CertificationServiceException {
		// Resolves matching role member ids and applies the status through the id-based method,
		// which also writes history and updates state.
		List<Long> userIds = roleCertificationManager.getRoleMemberIdsByFilter(idcId, taskUid, roleEntityId, searchCriteria);
		updateSelectedRoleMemberStatus(idcId, taskUid, roleEntityId, new HashSet<Long>(userIds), status, endDate, comments);
	}

	@Override
	public void updateRoleMemberCommentsWithFilter(Long idcId, String taskUid, Long roleEntityId, SearchCriteria searchCriteria, String comments) throws CertificationServiceException {
		// The matching ids are passed as a set, so duplicates collapse before the comment update.
		List<Long> userIds = roleCertificationManager.getRoleMemberIdsByFilter(idcId, taskUid, roleEntityId, searchCriteria);
		updateSelectedRoleMemberComments(idcId, taskUid, roleEntityId, new HashSet<Long>(userIds), comments);
	}

	@Override
	public void updateSelectedRoleMemberStatus(Long idcId, String taskUid, Long roleEntityId, Set<Long> userIds, Integer status, Date endDate, String comments) throws CertificationServiceException {
		// The status change is applied before the history event, and the certification state and
		// stamps are refreshed after both.
		roleCertificationManager.updateSelectedRoleMemberStatus(idcId, taskUid, roleEntityId, new ArrayList<Long>(userIds), status, endDate, comments);
		actionHistoryHelper.insertRoleCertificationCertifyEvent(idcId, new Date(), status, taskUid, roleEntityId, new ArrayList<Long>(userIds), null, null, comments);
		setCertificationInProgress(idcId);
		updateCertificationUpdateStats(idcId);
	}

	@Override
	public void updateSelectedRoleMemberComments(Long idcId, String taskUid, Long roleEntityId, Set<Long> userIds, String comments) throws CertificationServiceException {
		// Only comments change; no history, state or stats update follows.
		roleCertificationManager.updateSelectedRoleMemberComments(idcId, taskUid, roleEntityId, new ArrayList<Long>(userIds), comments);
	}

	@Override
	public void updateRolePolicyStatusWithFilter(Long idcId, String taskUid, Long roleEntityId, SearchCriteria searchCriteria, Integer status, Date endDate, String comments) throws CertificationServiceException {
		// No pagination context is passed, so the split below covers all policy rows matching the
		// criteria.
		List<IDCPolicyAttributeWrapper> wrappers = getRolePolicyEntitlementsByBatch(idcId, taskUid, roleEntityId, null, searchCriteria);
		List<Long> policyEntityIds = new ArrayList<Long>();
		List<Long> valueEntityIds = new ArrayList<Long>();
		List<Long> policyTemplateEntityIds = new ArrayList<Long>();
		if (wrappers != null && !wrappers.isEmpty()) {
			// Rows without an attribute name are policies and rows with one are attribute values;
			// e.g. rows (P1, no name) and (V7, "dept") give policies {P1} and values {V7}.
			for (IDCPolicyAttributeWrapper w : wrappers) {
				if (w.getAttributeName() == null) {
					policyEntityIds.add(w.getEntityId());
				}
				else {
					valueEntityIds.add(w.getEntityId());
				}
			}
		}
		updateSelectedRolePolicyStatus(idcId, taskUid, roleEntityId, new HashSet<Long>(policyEntityIds), new HashSet<Long>(valueEntityIds), status, endDate, comments);
	}

	@Override
	public void updateRolePolicyCommentsWithFilter(Long idcId, String taskUid, Long roleEntityId, SearchCriteria searchCriteria, String comments) throws CertificationServiceException {
		// Same split as the status variant; the two sets are then given to the comment update.
		List<IDCPolicyAttributeWrapper> wrappers = getRolePolicyEntitlementsByBatch(idcId, taskUid, roleEntityId, null, searchCriteria);
		List<Long> policyEntityIds = new ArrayList<Long>();
		List<Long> valueEntityIds = new ArrayList<Long>();
		if (wrappers != null && !wrappers.isEmpty()) {
			for (IDCPolicyAttributeWrapper w : wrappers) {
				if (w.getAttributeName() == null) {
					policyEntityIds.add(w.getEntityId());
				}
				else {
					valueEntityIds.add(w.getEntityId());
				}
			}
		}
		updateSelectedRolePolicyComments(idcId, taskUid, roleEntityId, new HashSet<Long>(policyEntityIds), new HashSet<Long>(valueEntityIds), comments);
	}

	@Override
	public void updateSelectedRolePolicyStatus(Long idcId, String taskUid, Long roleEntityId, Set<Long> policyEntityIds, Set<Long> attributeValueEntityIds, Integer status, Date endDate, String comments) throws CertificationServiceException {
		// Policies and attribute values are updated in one manager call, recorded in one certify
		// event, and followed by the state and stats refresh.
		roleCertificationManager.updateSelectedRolePolicyStatus(idcId, taskUid, roleEntityId, new ArrayList<Long>(policyEntityIds), new ArrayList<Long>(attributeValueEntityIds), status, endDate, comments);
		actionHistoryHelper.insertRoleCertificationCertifyEvent(idcId, new Date(), status, taskUid, roleEntityId, null, new ArrayList<Long>(policyEntityIds), new ArrayList<Long>(attributeValueEntityIds), comments);
		setCertificationInProgress(idcId);
		updateCertificationUpdateStats(idcId);
	}

	@Override
	public void updateSelectedRolePolicyComments(Long idcId, String taskUid, Long roleEntityId, Set<Long> policyEntityIds, Set<Long> attributeValueEntityIds, String comments) throws CertificationServiceException {
		roleCertificationManager.updateSelectedRolePolicyComments(idcId, taskUid, roleEntityId, new ArrayList<Long>(policyEntityIds), new ArrayList<Long>(attributeValueEntityIds), comments);
	}

	@Override
	public List<IDCRole> getIDCRolesByBatch(Long certificationId, String taskUid, PaginationContext context, SearchCriteria criteria) throws CertificationServiceException {
		// Batches are read with the trailing flag set to true, as in the count below.
		return roleCertificationManager.getIDCRolesByBatch(certificationId, taskUid, context, criteria, true);
	}

	@Override
	public Long getFilteredRoleCountByCertification(Long certificationId, String taskUid, SearchCriteria criteria) {
		return roleCertificationManager.getFilteredRoleCountByCertification(certificationId, taskUid, criteria, true);
	}

	@Override
	public void certifyRoles(Long certificationId, String taskUid, List<Long> roleEntityIds, Integer certified, String comments) throws CertificationServiceException {
		// The decision is applied first and then recorded as a line-item decision event for ROLE.
		roleCertificationManager.certifyRoles(certificationId, taskUid, roleEntityIds, certified, comments);
		actionHistoryHelper.insertLineItemDecisionEvent(certificationId, new Date(), certified, taskUid, roleEntityIds, EntityType.ROLE, comments);
	}

	@Override
	public void certifyRoles(Long certificationId, String taskUid, SearchCriteria criteria, Integer certified, String comments) throws CertificationServiceException {
		// The id-based overload does the certification and the history.
		List<Long> roleEntityIds = roleCertificationManager.getRoleEntityIdsByCertification(certificationId, taskUid, criteria);
		certifyRoles(certificationId, taskUid, roleEntityIds, certified, comments);
	}

	@Override
	public void certifyRemainingRoleContent(Long certificationId, String taskUid, List<Long> roleEntityIds, String comments) throws CertificationServiceException {
		// The complete event is built before the manager changes the roles and is stored after it,
		// both lists being filled by the helper and written in one insert.
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope>();
		actionHistoryHelper.createCompleteEventForRemainingRoleContent(certificationId, new Date(), taskUid, roleEntityIds, comments, actionHistoryList, actionHistoryScopeList);
		roleCertificationManager.certifyRemainingRoleContent(certificationId, taskUid, roleEntityIds, comments);
		actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
	}

	@Override
	public void certifyRemainingRoleContent(Long certificationId, String taskUid, SearchCriteria criteria, String comments) throws CertificationServiceException {
		// Criteria resolve to role ids, which the id-based overload then processes.
		List<Long> roleEntityIds = roleCertificationManager.getRoleEntityIdsByCertification(certificationId, taskUid, criteria);
		certifyRemainingRoleContent(certificationId, taskUid, roleEntityIds, comments);
	}

	@Override
	public void updateRoleCertificationComments(Long certificationId, String taskUid, List<Long> roleEntityIds, String comments) throws CertificationServiceException {
		roleCertificationManager.updateRoleCertificationComments(certificationId, taskUid, roleEntityIds, comments);
	}

	@Override
	public void updateRoleCertificationComments(Long certificationId, String taskUid, SearchCriteria criteria, String comments) throws CertificationServiceException {
		// Comments are applied through the id-based overload after the ids are resolved.
		List<Long> roleEntityIds = roleCertificationManager.getRoleEntityIdsByCertification(certificationId, taskUid, criteria);
		updateRoleCertificationComments(certificationId, taskUid, roleEntityIds, comments);

	}

	@Override
	public double getUserCertPhase2Progress(Long certId, String taskUserName, String entityType, long lineItemId ) throws CertificationServiceException {
		double retValue = 0.0;
		EntityType t = null;
		// Maps the item label to an entity type: "Role" to ROLE, "Entitlement" to
		// ACCOUNT_ATTRIBUTE_VALUE, "ApplicationInstance" to ACCOUNT; any other label passes null
		// to the manager.
		if ("Role".equals(entityType)) {
			t = EntityType.ROLE;
		} else if ("Entitlement".equals(entityType)) {
			t = EntityType.ACCOUNT_ATTRIBUTE_VALUE;
		} else if ("ApplicationInstance".equals(entityType)) {
			t = EntityType.ACCOUNT;
		}
		retValue  = userCertificationManager.getUserCertPhase2Progress(certId, taskUserName, t, lineItemId);
		return retValue;
	}

	@Override
	public UserCertificationStats getUserCertificationStats(Long idcId, String taskUserName) throws CertificationServiceException {
		return idcManager.getUserCertificationStats(idcId, taskUserName);
	}

	@Override
	public Long getUserEntitlementCount(Long idcId, String taskUserName, Long userId, SearchCriteria searchCriteria) {
		// Criteria are converted to a filter map and counted by the map overload.
		Map<String, Object> filters  = CertificationUtil.convertSearchCriteria(searchCriteria);
		return getUserEntitlementCount(idcId, taskUserName, userId, filters);
	}

	@Override
	public Long getUserEntitlementCount(Long idcId, String taskUserName, Long userId, Map<String, Object> filters) {
		// Counts by loading the user's whole entitlement list with no pagination and taking its
		// size; a null list gives 0.
		List<IDCAccountAttributeAndRoleWrapper> resultList =  userCertificationManager.loadBatchUserEntitlements(idcId, userId, taskUserName, null, filters);
		if (resultList != null) {
			return new Long(resultList.size());
		}
		return 0L;
	}

	@Override
	public List<IDCUserAccountAttributeAndRoleWrapper> loadBatchUserEntitlementForXls(
			Long certificationId, String taskUserName)
			throws CertificationServiceException {
		List<IDCUserAccountAttributeAndRoleWrapper> listOfUsersWithEntitlements	= new ArrayList<IDCUserAccountAttributeAndRoleWrapper>();
		IdentityCertification cert = idcManager.getCertification(certificationId);
		// Chooses the export source by the state's numeric value: phase 2 through final review
		// inclusive use the phase-2 view, anything lower or higher uses the phase-1 user view.
		if (cert.getCertificationState().intValue() >= STATE_PHASE_2.intValue()
				&& cert.getCertificationState().intValue() <= STATE_FINAL_REVIEW.intValue()) {
			listOfUsersWithEntitlements = loadUserCertDataForXlsInPhase2(certificationId, taskUserName);
		}
		else {
			listOfUsersWithEntitlements = loadUserCertDataForXls(certificationId, taskUserName);
		}
		return listOfUsersWithEntitlements;
	}



	

	/**
	 * Loads one page of a user's entitlements and enriches each row: UDF data keyed by role id,
	 * attribute value id or application instance snapshot id, hierarchy flags grouped by kind, and
	 * in final review a list of three task actions, of which only the last is seeded from the row
	 * before the task manager fills them.
	 */
	@Override
	public List<IDCAccountAttributeAndRoleWrapper> loadBatchUserEntitlements(Long certificationId,
			String taskUid, Long userId, PaginationContext paginationContext,
			SearchCriteria searchCriteria) throws CertificationServiceException {
		List<IDCAccountAttributeAndRoleWrapper> entityList = userCertificationManager
				.loadBatchUserEntitlements(certificationId, taskUid, userId, 
						searchCriteria, paginationContext);	
		LinkedHashMap<IDCAccountAttributeAndRoleWrapper, Long> hierEntRelationMap = new LinkedHashMap<>();
		LinkedHashMap<IDCAccountAttributeAndRoleWrapper, Long> hierRoleRelationMap = new LinkedHashMap<>();
		LinkedHashMap<IDCAccountAttributeAndRoleWrapper, Long> hierAccountRelationMap = new LinkedHashMap<>();
	
		IdentityCertification cert = this.idcManager.getCertification(certificationId);
		CertificationConstants.EntityType entityType;
		 
		if(entityList!=null) {
			for (IDCAccountAttributeAndRoleWrapper idcEntity : entityList)
			{
			     // The row's own entity type decides which id feeds the UDF lookup and which
			     // hierarchy group the row joins; other types get neither.
			     entityType = idcEntity.getEntityType();
			     CertificationConstants.EntityType entityTypeForUDFFetch = null;
			     Long id=null;
			     switch (entityType) {
				        case USER_ROLE:
				        	 id=idcEntity.getRoleId();
				        	 hierRoleRelationMap.put(idcEntity, idcEntity.getCatalogEntityKey());
				        	 entityTypeForUDFFetch = CertificationConstants.EntityType.ROLE;
				             break;
				        case ACCOUNT_ATTRIBUTE_VALUE :
				        	id=idcEntity.getAttributeValueId();
				        	hierEntRelationMap.put(idcEntity, idcEntity.getCatalogEntityKey());
				        	entityTypeForUDFFetch = CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE;
						     break;
				        case ACCOUNT:
				        	id=idcEntity.getAppInstanceSnapshotId();
				        	hierAccountRelationMap.put(idcEntity, idcEntity.getCatalogEntityKey());
				        	entityTypeForUDFFetch = CertificationConstants.EntityType.APPLICATION_INSTANCE;
						     break;
				        default:break;  
				    }
			     // Rows whose type set no id get no UDF map, and the value 3 is passed as the
			     // certification type.
			     if(id!=null){
			    	 idcEntity.setUdfMap(getEntityUDFData(entityTypeForUDFFetch, id, 3));
			     }
				 // In final review each row gets phase-1, phase-2 and final placeholders in that
				 // order, and only the final one is seeded from the row's decision, reviewer, date
				 // and comments.
				 if (cert.getCertificationState() == CertificationConstants.STATE_FINAL_REVIEW) {
					 List<CertificationTaskAction> certTaskActList = new LinkedList<>();
					 CertificationTaskAction p1Decision = new CertificationTaskAction();
					 p1Decision.setEntityId(idcEntity.getEntityId());
					 p1Decision.setEntityType(entityType);
					 certTaskActList.add(p1Decision);
					 CertificationTaskAction p2Decision = new CertificationTaskAction();
					 p2Decision.setEntityId(idcEntity.getEntityId());
					 p2Decision.setEntityType(entityType);
					 certTaskActList.add(p2Decision);
					 CertificationTaskAction finalDecision = new CertificationTaskAction();
					 finalDecision.setEntityId(idcEntity.getEntityId());
					 finalDecision.setEntityType(entityType);
					 certTaskActList.add(finalDecision);
					 finalDecision.setAction(idcEntity.getCertified());
					 finalDecision.setReviewerLoginName(idcEntity.getCertifiedBy());
					 finalDecision.setActionDate(idcEntity.getCertificationDate());
					 finalDecision.setActionComments(idcEntity.getComments());
					 certificationTaskManager.fillCertTaskActions(certTaskActList, CertificationConstants.STATE_FINAL_REVIEW);
					 idcEntity.setTaskActions(certTaskActList);
				}	
			}		 
			// Hierarchy flags are read once per kind for the whole page rather than once per row.
			if (!hierEntRelationMap.isEmpty()) {
				fillHierarhicalEntitlements(hierEntRelationMap, OIMType.Entitlement);
			}
			if (!hierRoleRelationMap.isEmpty()) {
				fillHierarhicalEntitlements(hierRoleRelationMap, OIMType.Role);
			}
			if (!hierAccountRelationMap.isEmpty()) {
				fillHierarhicalEntitlements(hierAccountRelationMap, OIMType.ApplicationInstance);
			}
					
		}
		return entityList;
	}

	@Override
	public List<IDCAccountAttributeAndRoleWrapper> loadBatchUserEntitlements(Long certificationId,
			String taskUid,  Long userId, PaginationContext paginationContext,
			Map<String, Object> params) throws CertificationServiceException {
		// Same enrichment as the criteria overload except that hierarchy flags are not filled;
		// note the manager receives userId before taskUid here.
		List<IDCAccountAttributeAndRoleWrapper> entityList = userCertificationManager
				.loadBatchUserEntitlements(certificationId, userId, taskUid,
						paginationContext, params);
		IdentityCertification cert = this.idcManager.getCertification(certificationId);
		if(entityList!=null) {
			for (IDCAccountAttributeAndRoleWrapper idcEntity : entityList)
			{
			 Long id=null;
			 CertificationConstants.EntityType entityType=null;
			 switch (idcEntity.getEntityType()) {
			        case USER_ROLE:
			        	 id=idcEntity.getRoleId();
			        	 entityType = CertificationConstants.EntityType.ROLE;
			             break;
			        case ACCOUNT_ATTRIBUTE_VALUE :
			        	id=idcEntity.getAttributeValueId();
			        	 entityType = CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE;
					     break;
			        case ACCOUNT:
			        	id=idcEntity.getAppInstanceSnapshotId();
			        	 entityType = CertificationConstants.EntityType.APPLICATION_INSTANCE;
					     break;
			        default:break;  
			    }
			
			 if(id!=null){
				 idcEntity.setUdfMap(getEntityUDFData(entityType, id, 3));
			 }
			 // Final review rows get the same three placeholders, using the row's entity type as
			 // given.
			 if (cert.getCertificationState() == CertificationConstants.STATE_FINAL_REVIEW) {
				 List<CertificationTaskAction> certTaskActList = new LinkedList<>();
				 CertificationTaskAction p1Decision = new CertificationTaskAction();
				 p1Decision.setEntityId(idcEntity.getEntityId());
				 p1Decision.setEntityType(idcEntity.getEntityType());
				 certTaskActList.add(p1Decision);
				 CertificationTaskAction p2Decision = new CertificationTaskAction();
				 p2Decision.setEntityId(idcEntity.getEntityId());
				 p2Decision.setEntityType(idcEntity.getEntityType());
				 certTaskActList.add(p2Decision);
				 CertificationTaskAction finalDecision = new CertificationTaskAction();
				 finalDecision.setEntityId(idcEntity.getEntityId());
				 finalDecision.setEntityType(idcEntity.getEntityType());
				 certTaskActList.add(finalDecision);
				 finalDecision.setAction(idcEntity.getCertified());
				 finalDecision.setReviewerLoginName(idcEntity.getCertifiedBy());
				 finalDecision.setActionDate(idcEntity.getCertificationDate());
				 finalDecision.setActionComments(idcEntity.getComments());
				 certificationTaskManager.fillCertTaskActions(certTaskActList, CertificationConstants.STATE_FINAL_REVIEW);
				 idcEntity.setTaskActions(certTaskActList);
			}	
			}

		}
		
		return entityList;
	}

	@Override
	public List<CatalogItemWrapper> getUserCertPh2Pg1ItemList(Long certificationId, String taskUid,
		PaginationContext paginationContext, SearchCriteria criteria)
		throws CertificationServiceException {	
		// Loads the phase-2 page-1 items and enriches each with its catalog key and type, UDF data
		// and hierarchy flags.
		List<CatalogItemWrapper> catalogItemWrappers = this.userCertificationManager.getUserCertPh2Pg1ItemList(
				certificationId, taskUid, paginationContext, criteria);

		LinkedHashMap<CatalogItemWrapper, Long> hierEntRelationMap = new LinkedHashMap<>();
		LinkedHashMap<CatalogItemWrapper, Long> hierRoleRelationMap = new LinkedHashMap<>();
		LinkedHashMap<CatalogItemWrapper, Long> hierAccountRelationMap = new LinkedHashMap<>();

		if(catalogItemWrappers != null){
			for(CatalogItemWrapper catalogItemWrapper : catalogItemWrappers){
				String entityItemType = catalogItemWrapper.getEntityType();
				CertificationConstants.EntityType entityType= null;
				Long entityKey = null;

				// Application instance items take UDF data by snapshot id; for all three kinds the
				// catalog key is the item's iam id.
				if("ApplicationInstance".equals(entityItemType)) {
					entityKey= catalogItemWrapper.getAppInstanceSnapshotId();
					entityType = CertificationConstants.EntityType.APPLICATION_INSTANCE;
					catalogItemWrapper.setCatalogEntityKey(catalogItemWrapper.getIamId());
					catalogItemWrapper.setCatalogEntityType(OIMType.ApplicationInstance);
					hierAccountRelationMap.put(catalogItemWrapper, catalogItemWrapper.getCatalogEntityKey());

				}
				if("Entitlement".equals(entityItemType)){
					// Entitlement items fetch UDF data by the assignment key found from the
					// definition id, while hierarchy uses the iam id.
					entityKey =	 this.userCertificationManager.getUserCertEntAsgnKeyByEntDefKey(certificationId, catalogItemWrapper.getEntityId());
					entityType=  CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE;
					catalogItemWrapper.setCatalogEntityKey(catalogItemWrapper.getIamId());
					catalogItemWrapper.setCatalogEntityType(OIMType.Entitlement);
					hierEntRelationMap.put(catalogItemWrapper, catalogItemWrapper.getCatalogEntityKey());
				}

				if("Role".equals(entityItemType)) {
					entityKey = catalogItemWrapper.getEntityId();
					entityType = CertificationConstants.EntityType.ROLE;
					catalogItemWrapper.setCatalogEntityKey(catalogItemWrapper.getIamId());
					catalogItemWrapper.setCatalogEntityType(OIMType.Role);
					hierRoleRelationMap.put(catalogItemWrapper, catalogItemWrapper.getCatalogEntityKey());
				}


				// UDF data is fetched for every item; an item of none of the three kinds passes a
				// null type and key.
				catalogItemWrapper.setUdfMap(getEntityUDFData(entityType, entityKey, 3));

			}
			if (!hierEntRelationMap.isEmpty()) {
				fillHierarhicalEntitlements(hierEntRelationMap, OIMType.Entitlement);
			}
			if (!hierAccountRelationMap.isEmpty()) {
				fillHierarhicalEntitlements(hierAccountRelationMap, OIMType.ApplicationInstance);
			}
			if (!hierRoleRelationMap.isEmpty()) {
				fillHierarhicalEntitlements(hierRoleRelationMap, OIMType.Role);
			}
		}

		return catalogItemWrappers;
	 
	}

    @Override
	public Long getUserCertPh2Pg1ItemCount(Long certificationId, String taskUid, SearchCriteria criteria) throws CertificationServiceException {
    	// Counts by loading the full unpaginated item list and taking its size; a null list gives
    	// 0.
    	List<CatalogItemWrapper> list = this.userCertificationManager.getUserCertPh2Pg1ItemList(certificationId, taskUid,  null, criteria);
    	if (list != null)
    		return new Long(list.size());
    	return 0L;
    }	

	@Override
	public void certifyUserCertPh2Pg1Items(Long certificationId, String taskUid,
			Set<Long> roleIds, Set<Long> appInstanceIds,
			Set<Long> entitlementDefinitionIds, Integer certified,
			Date statusEndDate, String comments)
			throws CertificationServiceException {
		// Rotated ids are mapped back to the user certification's entity ids per kind with the
		// flag false; roles are certified in one call, and attribute values and accounts one by
		// one in phase 2 with 0 as the user entity id and no history lists; one phase-2 decision
		// event is written at the end.
		Set<Long> roleEntityIds = this.userCertificationManager.getUserCertEntityIdsByRotatedItemIds(
				certificationId, taskUid, roleIds, CertificationConstants.EntityType.USER_ROLE, false);
		
		Set<Long> accountEntityIds = this.userCertificationManager.getUserCertEntityIdsByRotatedItemIds(
				certificationId,taskUid, appInstanceIds, CertificationConstants.EntityType.ACCOUNT, false);
		
		Set<Long> accountAttributeEntityIds = this.userCertificationManager.getUserCertEntityIdsByRotatedItemIds(
				certificationId, taskUid, entitlementDefinitionIds, CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE, false);
		
		
		if(CertificationUtil.isValidEntitySet(roleEntityIds)) {
			this.userCertificationManager.certifyUserRoles(certificationId, taskUid, 
					0l, new ArrayList<>(roleEntityIds), certified, statusEndDate, comments, null, null);
		}
		
		if(CertificationUtil.isValidEntitySet(accountAttributeEntityIds)) {
			for(Long accountAttributeEntityId : accountAttributeEntityIds)
				this.userCertificationManager.certifyUserAccountAttribute(certificationId, STATE_PHASE_2, taskUid, 
						0L, accountAttributeEntityId, certified, statusEndDate, comments, null, null);
		}
		
		if(CertificationUtil.isValidEntitySet(accountEntityIds)) {
			for(Long accountEntityId : accountEntityIds)
				this.userCertificationManager.certifyUserAccount(certificationId, STATE_PHASE_2, taskUid, 
						0L, accountEntityId, certified, statusEndDate, comments, null, null);
		}

	    this.actionHistoryHelper.insertUserCertificationPhase2LineItemDecisionEvent(certificationId, new Date(), certified, taskUid, roleEntityIds, accountEntityIds, accountAttributeEntityIds, comments);

	}
	
	@Override
	public void certifyUserCertPh2Pg1Items(Long certificationId, String taskUid,
			SearchCriteria criteria, Integer certified, Date statusEndDate,
			String comments) throws CertificationServiceException {
		
		Set<Long> roleIds = new HashSet<>();
        Set<Long> appInstanceIds = new HashSet<>();
        Set<Long> entitlementDefinitionIds = new HashSet<>();
        
        // The three sets are filled in place from the criteria and then given to the set overload.
        convertSearchCriteriaToPhase2Page1EntityIds(certificationId, taskUid, criteria, roleIds, appInstanceIds, entitlementDefinitionIds);
        
        certifyUserCertPh2Pg1Items(certificationId, taskUid, 
                                    roleIds, appInstanceIds, entitlementDefinitionIds,
                                    certified, statusEndDate, comments);
	}
	
	@Override
	public void certifyRemainingUserCertPh2Pg1ItemContent(Long certificationId, String taskUid,
			Set<Long> roleIds, Set<Long> appInstanceIds,
			Set<Long> entitlementDefinitionIds, Integer certified,
			Date statusEndDate, String comments)
			throws CertificationServiceException {
		
		// Same as certifyUserCertPh2Pg1Items except that ids are mapped with the flag true and a
		// complete event is written instead of a decision event.
		Set<Long> roleEntityIds = this.userCertificationManager.getUserCertEntityIdsByRotatedItemIds(
				certificationId, taskUid, roleIds, CertificationConstants.EntityType.USER_ROLE, true);
		
		Set<Long> accountEntityIds = this.userCertificationManager.getUserCertEntityIdsByRotatedItemIds(
				certificationId, taskUid, appInstanceIds, CertificationConstants.EntityType.ACCOUNT, true);
		
		Set<Long> accountAttributeEntityIds = this.userCertificationManager.getUserCertEntityIdsByRotatedItemIds(
				certificationId, taskUid, entitlementDefinitionIds, CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE, true);
		
		
		if(CertificationUtil.isValidEntitySet(roleEntityIds)) {
			this.userCertificationManager.certifyUserRoles(certificationId, taskUid, 
					0l, new ArrayList<>(roleEntityIds), certified, statusEndDate, comments, null, null);
		}
		
		if(CertificationUtil.isValidEntitySet(accountAttributeEntityIds)) {
			for(Long accountAttributeEntityId : accountAttributeEntityIds)
				this.userCertificationManager.certifyUserAccountAttribute(certificationId, STATE_PHASE_2, taskUid, 
						0L, accountAttributeEntityId, certified, statusEndDate, comments, null, null);
		}
		
		if(CertificationUtil.isValidEntitySet(accountEntityIds)) {
			for(Long accountEntityId : accountEntityIds)
				this.userCertificationManager.certifyUserAccount(certificationId, STATE_PHASE_2, taskUid, 
						0L, accountEntityId, certified, statusEndDate, comments, null, null);
		}

		this.actionHistoryHelper.insertUserCertificationPhase2CompleteEvent(certificationId, new Date(), certified, taskUid, roleEntityIds, accountEntityIds, accountAttributeEntityIds, comments);

	}

	@Override
	public void certifyRemainingUserCertPh2Pg1ItemContent(Long certificationId, String taskUid,
			SearchCriteria criteria, Integer certified, Date statusEndDate,
			String comments) throws CertificationServiceException {
		
		Set<Long> roleIds = new HashSet<Long>();
        Set<Long> appInstanceIds = new HashSet<Long>();
        Set<Long> entitlementDefinitionIds = new HashSet<Long>();
        
        convertSearchCriteriaToPhase2Page1EntityIds(certificationId, taskUid, criteria, roleIds, appInstanceIds, entitlementDefinitionIds);
        
        certifyRemainingUserCertPh2Pg1ItemContent(certificationId, taskUid, 
                                                   roleIds, appInstanceIds, entitlementDefinitionIds,
                                                   certified, statusEndDate, comments);
		
	}
	
	/**
	 * Fills the caller's sets in place from the unpaginated page-1 item list, placing each item by
	 * its type label; items with any other label are ignored.
	 */
	private void convertSearchCriteriaToPhase2Page1EntityIds(Long certificationId, String taskUid, SearchCriteria criteria,
			Set<Long> roleIds, Set<Long> appInstanceIds, Set<Long> entitlementDefinitionIds) {
		
		List<CatalogItemWrapper> catalogItemWrappers = this.userCertificationManager.getUserCertPh2Pg1ItemList(certificationId, 
		        taskUid,  
		        null, criteria);
		if(catalogItemWrappers != null){
        	for(CatalogItemWrapper catalogItemWrapper : catalogItemWrappers){
        		String entityItemType = catalogItemWrapper.getEntityType();
        		if("ApplicationInstance".equals(entityItemType))
        			appInstanceIds.add((catalogItemWrapper.getEntityId()));
        		if("Entitlement".equals(entityItemType))
        			entitlementDefinitionIds.add(catalogItemWrapper.getEntityId());
        		if("Role".equals(entityItemType))
        			roleIds.add(catalogItemWrapper.getEntityId());
        	}
        }
	}

    @Override
	public Map<String, Map<Integer, Integer>> getUserRiskSummary(Long certificationId, String taskUid, Long userId) {
        // The DAO map is changed in place and returned, with zero counts added and a totals entry.
        Map<String, Map<Integer, Integer>> userRiskSummary = identityCertificationDao.getRiskCountMap(certificationId, userId);
        //Enforce presence of all objects and requested risk levels
        String[] categories = {"roleRiskCount", "accountRiskCount", "entitlementRiskCount"};
        Integer[] riskLevels = {RiskConstants.RISK_LEVEL_LOW, RiskConstants.RISK_LEVEL_MEDIUM, RiskConstants.RISK_LEVEL_HIGH};

        for(String category : categories){
        	// A missing category gets a new map, so the result always has all three categories.
        	Map<Integer, Integer> riskCountMap = userRiskSummary.get(category);
            if(riskCountMap == null){
                riskCountMap = new HashMap<Integer, Integer>();
                userRiskSummary.put(category, riskCountMap);
            }
        	for(Integer riskLevel : riskLevels){
                Integer count = riskCountMap.get(riskLevel);
                // Missing risk levels are filled with 0, e.g. a role map {low: 2} becomes {low: 2,
                // medium: 0, high: 0}.
                if(count == null){
                    riskCountMap.put(riskLevel, 0);
                }
            }
        }
        
        //Sum the counts of each risk level over all objects
        Map<Integer, Integer> userRiskSummaryTotals = new HashMap<Integer, Integer>();
        userRiskSummaryTotals.put(RiskConstants.RISK_LEVEL_LOW, 0);  //Default initialization
        userRiskSummaryTotals.put(RiskConstants.RISK_LEVEL_MEDIUM, 0);
        userRiskSummaryTotals.put(RiskConstants.RISK_LEVEL_HIGH, 0);
        // The sum covers every category in the map and every risk level in it, so extra categories
        // or levels from the DAO are counted too; role {low 2} and account {low 1, high 3} give
        // totals low 3, medium 0, high 3.
        for(java.util.Map.Entry<String, Map<Integer, Integer>> objectEntry : userRiskSummary.entrySet()) {
            Map<Integer,Integer> riskCountPerObject = objectEntry.getValue();
            for(java.util.Map.Entry<Integer,Integer> riskCountEntry : riskCountPerObject.entrySet()){
                Integer count = userRiskSummaryTotals.get(riskCountEntry.getKey());
                if(count == null){ 
                    userRiskSummaryTotals.put(riskCountEntry.getKey(), riskCountEntry.getValue());
                    continue;  
                }
                userRiskSummaryTotals.put(riskCountEntry.getKey(), riskCountEntry.getValue() + count);
            }
        }
        // Added after summing so the totals are not counted into themselves.
        userRiskSummary.put("totalRiskCount", userRiskSummaryTotals);
        return userRiskSummary;
    }







	

	@Override
	public List<IDCRoleUser> getUserCertPh2Pg2UserItemList(Long certificationId, String taskUid, Long roleId, PaginationContext context, SearchCriteria criteria) throws CertificationServiceException {
		// The decode result is not kept, so whatever it does lands on the criteria object passed
		// in.
		CertificationUtil.decodeCertificationSearchCriteria(criteria);
		return userCertificationManager.getUserPh2Pg2UserItems(certificationId, taskUid, roleId, context, criteria);
	}

	@Override
	public Long getUserCertPh2Pg2UserItemCount(Long certificationId, String taskUid, Long roleId, SearchCriteria criteria) throws CertificationServiceException {
		CertificationUtil.decodeCertificationSearchCriteria(criteria);
		return userCertificationManager.getUserCertPh2Pg2UserItemCount(certificationId, taskUid, roleId, criteria);
	}

	@Override
	public List<IDCAccount> getUserCertPh2Pg2AppInstanceAccountItemList(Long certificationId, String taskUid, Long appInstanceId, PaginationContext context, SearchCriteria criteria) throws CertificationServiceException {
		CertificationUtil.decodeCertificationSearchCriteria(criteria);
		return userCertificationManager.getUserCertPh2Pg2AppInstanceAccountItemList(certificationId, taskUid, appInstanceId, context, criteria);
	}

	@Override
	public Long getUserCertPh2Pg2AppInstanceAccountItemCount(Long certificationId, String taskUid, Long appInstanceId, SearchCriteria criteria) throws CertificationServiceException {
		CertificationUtil.decodeCertificationSearchCriteria(criteria);
		return userCertificationManager.getUserCertPh2Pg2AppInstanceAccountItemCount(certificationId, taskUid, appInstanceId, criteria);
	}

	@Override
	public List<IDCEndPointUser> getUserCertPh2Pg2EntDefinitionEntAssignItemList(Long certificationId, String taskUid, Long entDefinitionId, PaginationContext context, SearchCriteria criteria) throws CertificationServiceException {
		CertificationUtil.decodeCertificationSearchCriteria(criteria);
		List<IDCEndPointUser> users = userCertificationManager.getUserCertPh2Pg2EntDefinitionEntAssignItemList(certificationId, taskUid, entDefinitionId, context, criteria);
		// Each end-point user's account is loaded separately from the DAO, one lookup per row.
		for(IDCEndPointUser user : users) {
			user.setAccount(identityCertificationDao.getIDCAccount(user.getAccountId()));
		}
		return users;
	}

	@Override
	public Long getUserCertPh2Pg2EntDefinitionEntAssignItemCount(Long certificationId, String taskUid, Long entDefinitionId, SearchCriteria criteria) throws CertificationServiceException {
		CertificationUtil.decodeCertificationSearchCriteria(criteria);
		return userCertificationManager.getUserCertPh2Pg2EntDefinitionEntAssignItemCount(certificationId, taskUid, entDefinitionId, criteria);
	}

	@Override
	public void certifyUserCertPh2Pg2Items(Long certificationId, String taskUid, Long entityId, EntityType entityType, SearchCriteria criteria, Integer certified, Date statusEndDate, String comments) throws CertificationServiceException {
		// Groups the matching page-2 rows by user and certifies each user's ids in the slot for
		// the entity type: roles, accounts or attribute values; a null id or type does nothing.
		if(entityId != null && entityType != null) {
			Map<Long, Set<Long>> userEntityIdAccessMap = prepareUserEntityIdAccessMap(certificationId, taskUid, entityId, entityType, criteria);

			switch(entityType) {
			case ROLE:
				for(Long userEntityId : userEntityIdAccessMap.keySet()) {
					certifyUserEntitlements(certificationId, taskUid, userEntityId, userEntityIdAccessMap.get(userEntityId), null, null, certified, statusEndDate, comments);
				}
				break;
			case APPLICATION_INSTANCE:
				for(Long userEntityId : userEntityIdAccessMap.keySet()) {
					certifyUserEntitlements(certificationId, taskUid, userEntityId, null, userEntityIdAccessMap.get(userEntityId), null, certified, statusEndDate, comments);
				}
				break;
			case ENTITLEMENT_DEFINITION:
				for(Long userEntityId : userEntityIdAccessMap.keySet()) {
					certifyUserEntitlements(certificationId, taskUid, userEntityId, null, null, userEntityIdAccessMap.get(userEntityId), certified, statusEndDate, comments);
				}
				break;
			}
		}
	}

	private Map<Long, Set<Long>> prepareUserEntityIdAccessMap(Long certificationId, String taskUid, Long entityId, EntityType entityType, SearchCriteria criteria) throws CertificationServiceException {
		// Builds user entity id to access entity ids from the unpaginated page-2 list for the
		// chosen kind; rows (user 5, item 10), (5, 11) and (6, 10) give {5: {10, 11}, 6: {10}}.
		// Other entity types give an empty map.
		Map<Long, Set<Long>> userEntityIdAccessMap = new HashMap<Long, Set<Long>>();
		List<AbstractDomainObject> rotatedViewAccess = new ArrayList<AbstractDomainObject>();

		switch(entityType) {
		case ROLE:
			List<IDCRoleUser> roleMembers = getUserCertPh2Pg2UserItemList(certificationId, taskUid, entityId, null, criteria);
			rotatedViewAccess.addAll(roleMembers);
			break;
		case APPLICATION_INSTANCE:
			List<IDCAccount> userAccounts = getUserCertPh2Pg2AppInstanceAccountItemList(certificationId, taskUid, entityId, null, criteria);
			rotatedViewAccess.addAll(userAccounts);
			break;
		case ENTITLEMENT_DEFINITION:
			List<IDCEndPointUser> entitlementAssignments = getUserCertPh2Pg2EntDefinitionEntAssignItemList(certificationId, taskUid, entityId, null, criteria);
			rotatedViewAccess.addAll(entitlementAssignments);
			break;
		}

		if(CertificationUtil.isValidEntitySet(rotatedViewAccess)) {
			for(AbstractDomainObject userAccess : rotatedViewAccess) {
				Long userEntityId = userAccess.getParentEntityId();
				if(userEntityIdAccessMap.get(userEntityId) == null) {
					userEntityIdAccessMap.put(userEntityId, new HashSet<Long>());
				}
				userEntityIdAccessMap.get(userEntityId).add(userAccess.getEntityId());
			}
		}

		return userEntityIdAccessMap;
	}

	@Override
	public List<IDCUser> getIDCUsersByBatch(Long certificationId, String taskUid, PaginationContext context, SearchCriteria searchCriteria) throws CertificationServiceException {
		return userCertificationManager.getIDCUsersByBatch(certificationId, taskUid, searchCriteria, true, context);
	}

	@Override
	public Long getFilteredUserCountByCertification(Long certificationId, String taskUid, SearchCriteria searchCriteria) throws CertificationServiceException {
		return userCertificationManager.countIDCUsersByBatch(certificationId, taskUid, searchCriteria);
	}

	@Override
	public void certifyUsers(Long certificationId, String taskUid, List<Long> userEntityIds, Integer certified, String certificationComments) throws CertificationServiceException {
		// The decision is applied, recorded as a USER line-item event, and then the state and
		// stamps are refreshed.
		userCertificationManager.certifyUsers(certificationId, taskUid, userEntityIds, certified, certificationComments);
		actionHistoryHelper.insertLineItemDecisionEvent(certificationId, new Date(), certified, taskUid, userEntityIds, EntityType.USER, certificationComments);
		// Setting the certification state to "In Progress" during user certification.
		setCertificationInProgress(certificationId);
		updateCertificationUpdateStats(certificationId);
	}

	@Override
	public void certifyRemainingUserContent(Long certificationId, String taskUid, List<Long> userEntityIds, String certificationComments) throws CertificationServiceException {
		// Unlike certifyUsers, no history event is written here.
		userCertificationManager.certifyRemainingUserContent(certificationId, taskUid, userEntityIds, certificationComments);
		// Setting the certification state to "In Progress" during user certification.
		setCertificationInProgress(certificationId);
		updateCertificationUpdateStats(certificationId);
	}

	@Override
	public void certifyUsers(Long certificationId, String taskUid, SearchCriteria sc, Integer certified, String comments) throws CertificationServiceException {
		// Nothing happens when no user matches the criteria.
		List<Long> userEntityIds = userCertificationManager.getUserEntityIdsByFilter(certificationId, taskUid, sc);
		if(userEntityIds != null && !userEntityIds.isEmpty()) {
			certifyUsers(certificationId, taskUid, userEntityIds, certified, comments);
		}
	}

	@Override
	public void certifyRemainingUserContent(Long certificationId, String taskUid, SearchCriteria sc, String comments) throws CertificationServiceException {
		List<Long> userEntityIds = userCertificationManager.getUserEntityIdsByFilter(certificationId, taskUid, sc);
		if(userEntityIds != null && !userEntityIds.isEmpty()) {
			certifyRemainingUserContent(certificationId, taskUid, userEntityIds, comments);
		}
	}

	@Override
	public void updateUserCertificationComments(Long certificationId, String taskUid, List<Long> userEntityIds, String comments) throws CertificationServiceException {
		userCertificationManager.updateUserCertificationComments(certificationId, taskUid, userEntityIds, comments);
	}

	@Override
	public void updateUserCertificationComments(Long certificationId, String taskUid, SearchCriteria searchCriteria, String comments) throws CertificationServiceException {
		CertificationUtil.convertSearchCriteria(searchCriteria);
		// Resolved ids feed the id-based comment update, which is skipped when none match.
		List<Long> userEntityIds = userCertificationManager.getUserEntityIdsByFilter(certificationId, taskUid, searchCriteria);
		if(userEntityIds != null && !userEntityIds.isEmpty()) {
			updateUserCertificationComments(certificationId, taskUid, userEntityIds, comments);
		}
	}

	@Override
	public void certifyAllUserEntitlements(Long certId, String taskId, SearchCriteria criteria, Integer certified, Date statusEndDate, String comments) throws CertificationServiceException {
		userCertificationManager.getUserEntityIdsByFilter(certId, taskId, criteria);
	}

	@Override
	public void certifyUserEntitlements(Long certId, String taskUid, Long userEntityId, SearchCriteria criteria, Integer certified, Date statusEndDate, String comments) throws CertificationServiceException {
		// Matching entitlements are grouped by type; the certification state is read only when
		// accounts or attribute values are present, otherwise STATE_NEW is passed along.
		Map<EntityType, Set<Long>> entMap = userCertificationManager.getUserEntitlementEntityTypeMapByCriteria(certId, taskUid, userEntityId, criteria);
		Integer certificationState = STATE_NEW;
		if(entMap.containsKey(EntityType.ACCOUNT) || entMap.containsKey(EntityType.ACCOUNT_ATTRIBUTE_VALUE)) {
			// Get current certification status
			IdentityCertification certification = idcManager.getCertification(certId);
			if(certification != null) {
				certificationState = certification.getCertificationState();
			}
		}
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope>();
		// One history entry for the decision and the current user is built first and shared by the
		// role, attribute value and account calls, then stored in one insert.
		actionHistoryHelper.addEventData(actionHistoryHelper.getAction(certified), certId,userService.getUserByUsername(idcManager.whoami()).getId(), taskUid, null, null, comments, new Date(), null, actionHistoryList);
		if(entMap.containsKey(EntityType.USER_ROLE) && CertificationUtil.isValidEntitySet(entMap.get(EntityType.USER_ROLE))) {
			userCertificationManager.certifyUserRoles(certId, taskUid, userEntityId, new ArrayList<Long>(entMap.get(EntityType.USER_ROLE)), certified, statusEndDate, comments, actionHistoryList, actionHistoryScopeList);
		}
		if(entMap.containsKey(EntityType.ACCOUNT_ATTRIBUTE_VALUE) && CertificationUtil.isValidEntitySet(entMap.get(EntityType.ACCOUNT_ATTRIBUTE_VALUE))) {
			for(Long accountAttributeEntityId : entMap.get(EntityType.ACCOUNT_ATTRIBUTE_VALUE)) {
				userCertificationManager.certifyUserAccountAttribute(certId, certificationState, taskUid, userEntityId, accountAttributeEntityId, certified, statusEndDate, comments, actionHistoryList, actionHistoryScopeList);
			}
		}
		if(entMap.containsKey(EntityType.ACCOUNT) && CertificationUtil.isValidEntitySet(entMap.get(EntityType.ACCOUNT))) {
			for(Long accountEntityId : entMap.get(EntityType.ACCOUNT)) {
				userCertificationManager.certifyUserAccount(certId, certificationState, taskUid, userEntityId, accountEntityId, certified, statusEndDate, comments, actionHistoryList, actionHistoryScopeList);
			}
		}
		actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
		// Setting the certification state to "In Progress" during user certification.
		setCertificationInProgress(certId);
		updateCertificationUpdateStats(certId);
	}

	@Override
	public void certifyUserEntitlements(Long certId, String taskUid, Long userEntityId, Set<Long> roleEntityIds, Set<Long> accountEntityIds, Set<Long> accountAttributeEntityIds, Integer certified, Date statusEndDate, String comments) throws CertificationServiceException {
		Integer certificationState = STATE_NEW;
		// A non-null account or attribute set triggers the state read even when empty.
		if(accountEntityIds != null || accountAttributeEntityIds != null) {
			// Get current certification status
			IdentityCertification certification = idcManager.getCertification(certId);
			if(certification != null) {
				certificationState = certification.getCertificationState();
			}
		}
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope>();
		actionHistoryHelper.addEventData(actionHistoryHelper.getAction(certified), certId,userService.getUserByUsername(idcManager.whoami()).getId(), taskUid, null, null, comments, new Date(), null, actionHistoryList);
		// Roles are certified in one call while attribute values and accounts go one id at a time.
		if(CertificationUtil.isValidEntitySet(roleEntityIds)) {
			userCertificationManager.certifyUserRoles(certId, taskUid, userEntityId, new ArrayList<Long>(roleEntityIds), certified, statusEndDate, comments, actionHistoryList, actionHistoryScopeList);
		}
		if(CertificationUtil.isValidEntitySet(accountAttributeEntityIds)) {
			for(Long accountAttributeEntityId : accountAttributeEntityIds) {
				userCertificationManager.certifyUserAccountAttribute(certId, certificationState, taskUid, userEntityId, accountAttributeEntityId, certified, statusEndDate, comments, actionHistoryList, actionHistoryScopeList);
			}
		}
		if(CertificationUtil.isValidEntitySet(accountEntityIds)) {
			for(Long accountEntityId : accountEntityIds) {
				userCertificationManager.certifyUserAccount(certId, certificationState, taskUid, userEntityId, accountEntityId, certified, statusEndDate, comments, actionHistoryList, actionHistoryScopeList);
			}
		}
		actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
		// Setting the certification state to "In Progress" during user certification.
		setCertificationInProgress(certId);
		updateCertificationUpdateStats(certId);
	}

	@Override
	public void approveUserEntitlements(Long certId, String taskUid, Long userEntityId, Set<Long> roleEntityIds, Set<Long> accountEntityIds, Set<Long> accountAttributeEntityIds, Date statusEndDate) throws CertificationServiceException {
		// Approval uses no history lists and writes no event; only the state and stamps are
		// refreshed at the end.
		if(CertificationUtil.isValidEntitySet(roleEntityIds)) {
			userCertificationManager.approveUserRoles(certId, taskUid, new ArrayList<Long>(roleEntityIds), statusEndDate, userEntityId);
		}
		if(CertificationUtil.isValidEntitySet(accountAttributeEntityIds)) {
			for(Long accountAttributeEntityId : accountAttributeEntityIds) {
				userCertificationManager.approveUserAccountAttribute(certId, taskUid, accountAttributeEntityId, statusEndDate, userEntityId);
			}
		}
		if(CertificationUtil.isValidEntitySet(accountEntityIds)) {
			for(Long accountEntityId : accountEntityIds) {
				userCertificationManager.approveUserAccount(certId, taskUid, accountEntityId, statusEndDate, userEntityId);
			}
		}

		// Setting the certification state to "In Progress" during user certification.
		setCertificationInProgress(certId);
		updateCertificationUpdateStats(certId);
	}

	@Override
	public void approveUserEntitlements(Long certificationId, String taskUid, Long entityId, EntityType entityType, SearchCriteria criteria, Date statusEndDate) throws CertificationServiceException {
		// Groups matching rows by user and approves each user's ids in the slot for the entity
		// type; a null id or type does nothing.
		if(entityId != null && entityType != null) {
			Map<Long, Set<Long>> userEntityIdAccessMap = prepareUserEntityIdAccessMap(certificationId, taskUid, entityId, entityType, criteria);
			switch(entityType) {
			case ROLE:
				for(Long userEntityId : userEntityIdAccessMap.keySet()) {
					approveUserEntitlements(certificationId, taskUid, userEntityId, userEntityIdAccessMap.get(userEntityId), null, null, statusEndDate);
				}
				break;
			case APPLICATION_INSTANCE:
				for(Long userEntityId : userEntityIdAccessMap.keySet()) {
					approveUserEntitlements(certificationId, taskUid, userEntityId, null, userEntityIdAccessMap.get(userEntityId), null, statusEndDate);
				}
				break;
			case ENTITLEMENT_DEFINITION:
				for(Long userEntityId : userEntityIdAccessMap.keySet()) {
					approveUserEntitlements(certificationId, taskUid, userEntityId, null, null, userEntityIdAccessMap.get(userEntityId), statusEndDate);
				}
				break;
			}
		}
	}

	@Override
	public void updateUserEntitlementComments(Long certId, String taskUid, Long userEntityId, Set<Long> roleEntityIds, Set<Long> accountEntityIds, Set<Long> accountAttributeEntityIds, String comments) throws CertificationServiceException {
		// Roles are updated in one call, attribute values and accounts one id at a time, followed
		// by the state and stats refresh.
		if(CertificationUtil.isValidEntitySet(roleEntityIds)) {
			userCertificationManager.updateUserRoleComments(certId, taskUid, new ArrayList(roleEntityIds), comments);
		}
		if(CertificationUtil.isValidEntitySet(accountAttributeEntityIds)) {
			for(Long accountAttributeEntityId : accountAttributeEntityIds) {
				userCertificationManager.updateUserAccountAttributeComments(certId, taskUid, accountAttributeEntityId, comments);
			}
		}
		if(CertificationUtil.isValidEntitySet(accountEntityIds)) {
			for(Long accountEntityId : accountEntityIds) {
				userCertificationManager.updateUserAccountComments(certId, taskUid, accountEntityId, comments);
			}
		}

		// Setting the certification state to "In Progress" during user certification.
		setCertificationInProgress(certId);
		updateCertificationUpdateStats(certId);
	}

	

	@Override
	public void updateUserEntitlementComments(Long certId, 
	                                          String taskUid, 
	                                          Long userEntityId,
	                                          SearchCriteria criteria,
	                                          String comments)
	    throws CertificationServiceException {
		// Entitlements are grouped by type and each non-empty group gets the comment.
		Map<EntityType, Set<Long>> entMap = 
			userCertificationManager.getUserEntitlementEntityTypeMapByCriteria(certId, taskUid, userEntityId, criteria);
		
		if(entMap.containsKey(EntityType.USER_ROLE) && 
				CertificationUtil.isValidEntitySet(entMap.get(EntityType.USER_ROLE))) {
			userCertificationManager.updateUserRoleComments(certId, 
			                                                taskUid, 
			                                                new ArrayList<Long>(entMap.get(EntityType.USER_ROLE)),
			                                                comments);
		}
		if(entMap.containsKey(EntityType.ACCOUNT_ATTRIBUTE_VALUE) &&
				CertificationUtil.isValidEntitySet(entMap.get(EntityType.ACCOUNT_ATTRIBUTE_VALUE))) {
			for(Long accountAttributeEntityId : entMap.get(EntityType.ACCOUNT_ATTRIBUTE_VALUE)) {
				userCertificationManager.updateUserAccountAttributeComments(certId, 
				                                                            taskUid, 
				                                                            accountAttributeEntityId,
				                                                            comments);
			}
		}
		if(entMap.containsKey(EntityType.ACCOUNT) && 
				CertificationUtil.isValidEntitySet(entMap.get(EntityType.ACCOUNT))) {
			for(Long accountEntityId : entMap.get(EntityType.ACCOUNT)) {
				userCertificationManager.updateUserAccountComments(certId, 
				                                                   taskUid, 
				                                                   accountEntityId,
				                                                   comments);
			}
		}
		
		setCertificationInProgress(certId);
		updateCertificationUpdateStats(certId);
	}
	
	@Override
	public EntitlementCertificationStats getEntitlementCertificationStats(Long certId,
	                                                                      String taskUid)
	    throws CertificationServiceException {
		// Statistics come straight from IDCManager.
		return idcManager.getEntitlementCertificationStats(certId, taskUid);
	}

	@Override
	public List<IDCEndPointAttributeValue> getIDCEntitlementsByBatch(Long certificationId,
	                                                                 String taskUid,
	                                                                 PaginationContext context,
	                                                                 SearchCriteria searchCriteria)
	    throws CertificationServiceException {
		
		CertificationUtil.convertSearchCriteria(searchCriteria);
		
		LinkedHashMap<IDCEndPointAttributeValue, Long> hierarchicalRelationMap = new LinkedHashMap<IDCEndPointAttributeValue, Long>();
		// Batches are read with the trailing flag set to true.
		List<IDCEndPointAttributeValue> valueList = 
                entitlementCertificationManager.getIDCEntitlementsByBatch(certificationId, 
                                                                              taskUid, 
                                                                              context,
                                                                              searchCriteria, 
                                                                              true);
        if(valueList!=null && !valueList.isEmpty()){
            for(IDCEndPointAttributeValue v : valueList){
		    	// Each value joins the hierarchy map before its UDF lookup, and a failed lookup is
		    	// logged for that row only, so the row stays in the list and still gets its
		    	// hierarchy flag.
		    	try{
		    	    hierarchicalRelationMap.put(v, v.getCatalogEntityKey());
		    		v.setUdfMap(idcManager.getEntityUDFData(v.getId(), 
		                                                           EntityType.ENTITLEMENT_DEFINITION
		                                                         
		                ));
		    	} catch(Exception e) {
					logger.log(Level.SEVERE, "exception while retrieving entitlements, certid : " + certificationId, e);
		    	}
		    } 	
	        if(!hierarchicalRelationMap.isEmpty()){
                fillHierarhicalEntitlements(hierarchicalRelationMap,OIMType.Entitlement);
            }
        }
        return valueList;
	}
	
	@Override
	public Long getEntitlementCount(Long certificationId, 
	                            String taskUid,
	                            SearchCriteria searchCriteria) {
		// The count is read with the same flag as the batch read.
		return entitlementCertificationManager.getEntitlementCount(certificationId, 
	                                                        taskUid,
	                                                        searchCriteria, 
	                                                        true);
	}

	@Override
	public void certifyEntitlements(Long certificationId, 
	                                String taskUid,
	                                Integer belongsToMe,
	                                Set<Long> entityIds,
	                                String comments)
	    throws CertificationServiceException {
		// The decision goes to the manager first and is then recorded as a line-item event for
		// ENTITLEMENT_DEFINITION.
		entitlementCertificationManager.certifyEntitlements(certificationId, 
		                                                    taskUid, 
		                                                    belongsToMe, 
		                                                    entityIds, 
		                                                    comments);
		actionHistoryHelper.insertLineItemDecisionEvent(certificationId, 
		                                                new Date(), 
		                                                belongsToMe,
		                                                taskUid,
		                                                new ArrayList<Long>(entityIds),
		                                                EntityType.ENTITLEMENT_DEFINITION,
		                                                comments);
        
        setCertificationInProgress(certificationId);
        updateCertificationUpdateStats(certificationId);	
	}

	@Override
	public void certifyEntitlements(Long certificationId,
	                                String taskUid,
	                                Integer belongsToMe,
	                                SearchCriteria searchCriteria,
	                                String comments)
	    throws CertificationServiceException {
		// All matching values are read without pagination, so the decision covers every match
		// rather than one page.
		List<IDCEndPointAttributeValue> entitlements = getIDCEntitlementsByBatch(certificationId, taskUid, null, searchCriteria);
		Set<Long> entityIds = CertificationUtil.getEntityIds(entitlements);
		certifyEntitlements(certificationId, taskUid, belongsToMe, entityIds, comments);
	}

	@Override
	public void certifyRemainingEntitlementContent(Long certificationId, 
	                                               String taskUid,
	                                               Set<Long> entityIds,
	                                               String comments)
	    throws CertificationServiceException {
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope>();
		// The complete event is built before the manager call and stored after it in one insert.
		actionHistoryHelper.createCompleteEventForRemainingEntitlementContent(certificationId,
		                                                                      new Date(),
		                                                                      taskUid,
		                                                                      new ArrayList<Long>(entityIds),
		                                                                      comments,
		                                                                      actionHistoryList,
		                                                                      actionHistoryScopeList);
		entitlementCertificationManager.certifyRemainingEntitlementContent(certificationId, 
		                                                                   taskUid, 
		                                                                   entityIds, 
		                                                                   comments);

        actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
        
        setCertificationInProgress(certificationId);
        updateCertificationUpdateStats(certificationId);
	}

	@Override
	public void certifyRemainingEntitlementContent(Long certificationId,
	                                               String taskUid,
	                                               SearchCriteria searchCriteria,
	                                               String comments)
	    throws CertificationServiceException {
		// All matches are resolved without pagination and passed as ids.
		List<IDCEndPointAttributeValue> entitlements = getIDCEntitlementsByBatch(certificationId, taskUid, null, searchCriteria);
		Set<Long> entityIds = CertificationUtil.getEntityIds(entitlements);
		certifyRemainingEntitlementContent(certificationId, taskUid, entityIds, comments);
	}

	@Override
	public void updateEntitlementCertificationComments(Long certificationId,
	                                                   String taskUid,
	                                                   Set<Long> entityIds,
	                                                   String comments) 
	    throws CertificationServiceException {
		// Comments are written, then the state and stamps are refreshed.
		entitlementCertificationManager.updateEntitlementCertificationComments(certificationId, 
                                                           taskUid, 
                                                           entityIds, 
                                                           comments);

        setCertificationInProgress(certificationId);
        updateCertificationUpdateStats(certificationId);
	}

	@Override
	public void updateEntitlementCertificationComments(Long certificationId,
	                                                   String taskUid,
	                                                   SearchCriteria searchCriteria,
	                                                   String comments)
	    throws CertificationServiceException {
		// Ids of every matching entitlement are resolved before the comment update.
		List<IDCEndPointAttributeValue> entitlements = getIDCEntitlementsByBatch(certificationId, taskUid, null, searchCriteria);
		Set<Long> entityIds = CertificationUtil.getEntityIds(entitlements);
		updateEntitlementCertificationComments(certificationId, taskUid, entityIds, comments);
	}

	@Override
	@Deprecated
	public List<IDCEndPointUser> getIDCEndPointUsersByBatch(Long certificationId, 
	                                                        String taskUid,
	                                                        Long attributeValueEntityId,
	                                                        PaginationContext context, 
	                                                        Map<String, Object> filters)
	    throws CertificationServiceException {
		// Map-filter variant that passes the filters to the manager unchanged.
		return entitlementCertificationManager.getAttributeValueUsersWithFilter(certificationId, 
		                                                                        taskUid, 
		                                                                        attributeValueEntityId, 
		                                                                        context, 
		                                                                        filters);
	}
	
	@Override

	public List<IDCEndPointUser> getIDCEndPointUsersByBatch(Long certificationId, 
	                                                        String taskUid,
	                                                        Long attributeValueEntityId,
	                                                        PaginationContext context, 
	                                                        SearchCriteria searchCriteria)
	    throws CertificationServiceException {
		// Criteria variant of the same lookup.
		return entitlementCertificationManager.getAttributeValueUsersWithFilter(certificationId, 
		                                                                        taskUid, 
		                                                                        attributeValueEntityId, 
		                                                                        context, 
		                                                                        searchCriteria);
	}

	@Override
	public Long getAttributeValueUsersCountWithFilter(Long certificationId, 
	                                                  String taskUid,
	                                                  Long attributeValueEntityId, 
	                                                  Map<String, Object> filters)
	    throws CertificationServiceException {
		// Counts by loading all matching users with no pagination; a null list gives 0.
		List<IDCEndPointUser> users = getIDCEndPointUsersByBatch(certificationId, 
		                                                         taskUid, 
		                                                         attributeValueEntityId, 
		                                                         null, 
		                                                         filters);
		if(users!=null)
			return new Long(users.size());
		return 0L;
	}

	@Override
	public Long getAttributeValueUsersCountWithFilter(Long certificationId, 
	                                                  String taskUid,
	                                                  Long attributeValueEntityId, 
	                                                  SearchCriteria searchCriteria)
	    throws CertificationServiceException {
		// Same counting approach for the criteria filter.
		List<IDCEndPointUser> users = getIDCEndPointUsersByBatch(certificationId, 
		                                                         taskUid, 
		                                                         attributeValueEntityId, 
		                                                         null, 
		                                                         searchCriteria);
		if(users!=null)
			return new Long(users.size());
		return 0L;
	}

	
	@Override
	public void certifyEntitlementUsersWithFilter(Long certificationId,
	                                              String taskUid,
	                                              Long attributeValueEntityId,
	                                              Map<String, Object> filters,
	                                              Integer status, 
	                                              Date endDate, 
	                                              String comments)
	    throws CertificationServiceException {
		
		// Matching users are read without pagination and their ids drive the id-based
		// certification.
		List<IDCEndPointUser> users = getIDCEndPointUsersByBatch(certificationId, 
		                                                         taskUid, 
		                                                         attributeValueEntityId, 
		                                                         null, 
		                                                         filters);
		Set<Long> entitlementUserAccountEntityIds = CertificationUtil.getEntityIdSet(users);
		certifySelectedEntitlementUsers(certificationId, 
		                        taskUid, 
		                        attributeValueEntityId, 
		                        entitlementUserAccountEntityIds, 
		                        status, 
		                        endDate, 
		                        comments);

	}

	@Override
	public void updateEntitlementUserCommentsWithFilter(Long certificationId,
	                                                    String taskUid,
	                                                    Long attributeValueEntityId,
	                                                    Map<String, Object> filters,
	                                                    String comments)
	    throws CertificationServiceException {
		// Matching users are resolved and their ids given to the comment update.
		List<IDCEndPointUser> users = getIDCEndPointUsersByBatch(certificationId, 
		                                                         taskUid, 
		                                                         attributeValueEntityId, 
		                                                         null, 
		                                                         filters);
		Set<Long> entitlementUserAccountEntityIds = CertificationUtil.getEntityIdSet(users);
		updateSelectedEntitlementUserComments(certificationId, taskUid, attributeValueEntityId, entitlementUserAccountEntityIds, comments);
	}
	
	@Override
	public void certifySelectedEntitlementUsers(Long certificationId, 
	                                            String taskUid, 
	                                            Long attributeValueEntityId,
	                                            Set<Long> entitlementUserAccountEntityIds, 
	                                            Integer status, 
	                                            Date endDate,
	                                            String comments)
	    throws CertificationServiceException {
		
		// A null set does nothing; an empty set still writes a certify event with an empty id
		// list.
		if (entitlementUserAccountEntityIds != null) {
			Iterator<Long> iterator = entitlementUserAccountEntityIds.iterator();
			while (iterator.hasNext()) {
				Long entitlementUserAccountEntityId = iterator.next();
				entitlementCertificationManager.certifyEndPointUser(certificationId, 
				                                                    taskUid, 
				                                                    attributeValueEntityId,
				                                                    entitlementUserAccountEntityId, 
				                                                    status, 
				                                                    endDate, 
				                                                    comments);
			}
			//ACTION HISTORY CODE STARTS
            actionHistoryHelper.insertEntitlementCertificationCertifyEvent(certificationId, 
                                                                           new Date(), 
                                                                           status, 
                                                                           taskUid, 
                                                                           attributeValueEntityId,
                                                                           new ArrayList<Long>(entitlementUserAccountEntityIds), 
                                                                           comments);
            //ACTION HISTORY CODE ENDS
		}
	}

	@Override
	public void certifySelectedEntitlementUsers(Long certificationId, 
	                                            String taskUid, 
	                                            Long attributeValueEntityId,
	                                            SearchCriteria searchCriteria,
	                                            Integer status, 
	                                            Date endDate, 
	                                            String comments)
	    throws CertificationServiceException {
		
		// Ids are gathered from the matching users and passed as a set, so duplicates collapse.
		List<IDCEndPointUser> users = entitlementCertificationManager.getAttributeValueUsersWithFilter(certificationId, 
                                                                                                        taskUid, 
                                                                                                        attributeValueEntityId, 
                                                                                                        null, 
                                                                                                        searchCriteria);
		
		List<Long> userIds = new ArrayList<Long>();
		for(IDCEndPointUser user:users){
			userIds.add(user.getEntityId());
		}
		
		certifySelectedEntitlementUsers(certificationId, taskUid, attributeValueEntityId, new HashSet<Long>(userIds), status, 
		                                endDate, comments);
	}
	

	@Override
	public void updateSelectedEntitlementUserComments(Long certificationId, 
	                                                  String taskUid,
	                                                  Long attributeValueEntityId, 
	                                                  Set<Long> entitlementUserAccountEntityIds,
	                                                  String comments)
	    throws CertificationServiceException {
		
		// A null set does nothing; each id is updated separately and no history is written.
		if (entitlementUserAccountEntityIds != null) {
			Iterator<Long> iterator = entitlementUserAccountEntityIds.iterator();
			while (iterator.hasNext()) {
				Long entitlementUserAccountEntityId = iterator.next();
				entitlementCertificationManager.updateEndPointUserComments(certificationId, 
			                                                    taskUid, 
			                                                    attributeValueEntityId,
			                                                    entitlementUserAccountEntityId, 
			                                                    comments);
			}
		}	
	}

	@Override
	public void updateSelectedEntitlementUserComments(Long certificationId, 
	                                                  String taskUid,
	                                                  Long attributeValueEntityId,
	                                                  SearchCriteria searchCriteria,
	                                                  String comments)
	    throws CertificationServiceException {
		
		// Ids of the matching users are collected and given to the id-based comment update.
		List<IDCEndPointUser> users = entitlementCertificationManager.getAttributeValueUsersWithFilter(certificationId, 
                                                                                                        taskUid, 
                                                                                                        attributeValueEntityId, 
                                                                                                        null, 
                                                                                                        searchCriteria);
		List<Long> userIds = new ArrayList<Long>();
		for(IDCEndPointUser user:users){
			userIds.add(user.getEntityId());
		}
		
		updateSelectedEntitlementUserComments(certificationId, taskUid, attributeValueEntityId, new HashSet<Long>(userIds), comments);
	}
	
	@Override
	public List<IDCActionHistory> getLineItemActionHistory(Long certificationId,
	                                                       String taskUid,
	                                                       Long lineItemEId)  {
		// History is read by certification and line item.
		return actionHistoryManager.getLineItemActionHistory(certificationId, lineItemEId);
	}

	@Override
	@Deprecated
	public List<IDCActionHistory> getLineItemDetailActionHistory(Long certificationId,
	                                                       String taskUid,
	                                                       Long lineItemEId,
	                                                       Long lineItemDetailEId,
	                                                       int lineItemDetailType) {
		
		// The numeric detail type is mapped through EntityType.findByKey; an unknown key returns
		// null rather than an empty list.
		EntityType t = EntityType.findByKey(lineItemDetailType);
		if(t==null)
			return null;
		
		return getLineItemDetailActionHistory(certificationId, 
		                                      taskUid,
		                                      lineItemEId, 
		                                      lineItemDetailEId, 
		                                      t);
	}
	
	@Override
	public List<IDCActionHistory> getLineItemDetailActionHistory(Long certificationId,
	                                                       String taskUid,
	                                                       Long lineItemEId,
	                                                       Long lineItemDetailEId,
	                                                       EntityType lineItemDetailType) {
		// Reads the detail history for the item, its detail and the detail type.
		return actionHistoryManager.getLineItemDetailActionHistory(certificationId, lineItemEId, lineItemDetailEId, lineItemDetailType);
	}

	

	
	@Override
	public List<CertificationTaskInfo> getTaskInfoListByCert(Long certificationId,String taskUid) {
		// Tasks are read by certification id only.
		return certificationTaskManager.getTaskInfoListByCert(certificationId);
	}
	
	@Override
	public void taskComplete(Long certificationId, String taskUid) throws CertificationServiceException {
		logger.fine("Complete event :  complete task " + taskUid);
		// Handles a completion event: a copy of the certification is given its full certifier and
		// configuration, and the phase-change check runs on that copy.
		IdentityCertification cert = idcManager.getCertification(certificationId);
		IdentityCertification certification = new IdentityCertification();
		BeanUtils.copyProperties(cert, certification);
		User certifier = userService.getUser(cert.getCertifier().getId());
		certification.setCertifier(certifier);
		IDCConfiguration config = idcManager.getCertificationConfiguration(certificationId);
        certification.setConfiguration(config);
		changeCertificationStateIfRequired(certification);
	}

	

	@Override
	public void taskReset(Long certificationId, String taskUid, 
	                        String newReviewer) throws CertificationServiceException {
		logger.fine("reset event :  Assign task " + taskUid + " to  " + newReviewer);
		// The reviewer is updated first, then the task status is set to 1 and a review event with
		// code 25 is written with the server id as actor and the new reviewer's id.
		updateReviewerInfo(taskUid, newReviewer);
		certificationTaskManager.updateTaskStatus(taskUid, 1);
		
		List<CertificationTaskAction> listOfCertTaskActions = new ArrayList<CertificationTaskAction>();
		if (taskUid != null){
			listOfCertTaskActions = certificationTaskManager.getTaskActionByTaskUid(taskUid);
		}
		Long reviewerId = null;
		// The new reviewer's login must resolve to a user here, since its id is read without a
		// null check.
		User proxy = userService.getUserByUsername(newReviewer);
		reviewerId = proxy.getId();
		
		IdentityCertification certification = idcManager.getCertification(certificationId);
        Integer certState = certification.getCertificationState();
		actionHistoryHelper.insertReviewTaskEvent(certificationId, 
                new Date(), 25, ACTION_HISTORY_CERT_SERVER_ID, 
                null, reviewerId, taskUid, listOfCertTaskActions, certState);
		
	}

	@Override
	public void taskProxy(Long certificationId, String taskUid,
	                        String reviewer, String originalReviewer,String taskStatus) throws CertificationServiceException {
		
		logger.fine("Proxy event :  Assign task " + taskUid + "   from   " + originalReviewer + "  to  " + reviewer);
		// Records the proxy assignment as a review event with code 22 after updating the task's
		// reviewer.
		updateReviewerInfo(taskUid, reviewer);
		
		Long reviewerId = null;
		User proxy = userService.getUserByUsername(reviewer);
		reviewerId = proxy.getId();
		List<CertificationTaskAction> listOfCertTaskActions = new ArrayList<CertificationTaskAction>();
		if (taskUid != null)
			listOfCertTaskActions = certificationTaskManager.getTaskActionByTaskUid(taskUid);
		
		IdentityCertification certification = idcManager.getCertification(certificationId);
        Integer certState = certification.getCertificationState();
		
        actionHistoryHelper.insertReviewTaskEvent(certificationId, 
                new Date(), 22, ACTION_HISTORY_CERT_SERVER_ID, 
                null, reviewerId, taskUid, listOfCertTaskActions, certState);
	}

	@Override
	public void taskReassign(Long certificationId, String taskUid,
	                        String reviewer) throws CertificationServiceException {
		logger.fine("Escalate Task " + taskUid + "  to " + reviewer);
		// Records the escalation as a review event with code 23 after updating the task's
		// reviewer.
		updateReviewerInfo(taskUid, reviewer);
		
		Long reviewerId = null;
		User proxy = userService.getUserByUsername(reviewer);
		reviewerId = proxy.getId();
		List<CertificationTaskAction> listOfCertTaskActions = new ArrayList<CertificationTaskAction>();
		if (taskUid != null){
			listOfCertTaskActions = certificationTaskManager.getTaskActionByTaskUid(taskUid);
		}
		IdentityCertification certification = idcManager.getCertification(certificationId);
        Integer certState = certification.getCertificationState();
        
        actionHistoryHelper.insertReviewTaskEvent(certificationId, 
                new Date(), 23, ACTION_HISTORY_CERT_SERVER_ID, 
                null, reviewerId, taskUid, listOfCertTaskActions,certState);
	}








    @Override
    public void taskExpire(Long certificationId, String taskUid) throws CertificationServiceException {
        logger.fine("Expire Task " + taskUid);
        // An unknown task ends the method with no change and no history.
        CertificationTaskInfo taskInfo = this.certificationTaskManager.getTaskInfo(taskUid);
        if (taskInfo == null) {
            return;
        }
        Integer certPhase = taskInfo.getCertificationState();
        // In delegated phase states only this task is closed: if its status is 1 it moves to 3
        // with an end date and the phase-change check runs. In any other phase every task of the
        // certification is moved to status 3 and the certification expires.
        if (STATE_PHASE_1_D.equals(certPhase) || STATE_PHASE_2_D.equals(certPhase)) {
            if (Integer.valueOf(1).equals(taskInfo.getStatus())) {
                taskInfo.setStatus(3);
                taskInfo.setEndDate(new Date());
                this.certificationTaskManager.updateTaskInfo(taskInfo);
                IdentityCertification certification = this.idcManager.loadCertification(certificationId);
                User certifier = this.userService.getUser(certification.getCertifier().getId());
                certification.setCertifier(certifier);
                changeCertificationStateIfRequired(certification);
            }
        } else {
            logger.fine(new StringBuilder().append(" task belongs to primary reviewer in phase:").append(certPhase)
                            .append(" certification will ").append("expire.").toString());
            List<CertificationTaskInfo> certificationTasks = this.certificationTaskManager
                    .getTaskInfoListByCert(taskInfo.getCertificationId());
            if ((certificationTasks != null) && (certificationTasks.size() > 0)) {
                for (CertificationTaskInfo certificationTaskInfo : certificationTasks) {
                    // The expiring task itself is not closed through the task service; like the
                    // others it is only updated locally.
                    if ((certificationTaskInfo.getStatus() != null) && (certificationTaskInfo.getStatus().equals(1))
                            && (!taskUid.equals(certificationTaskInfo.getUid()))) {
                        this.certificationTaskService.closeTask(certificationTaskInfo.getUid());
                    }
                    certificationTaskInfo.setStatus(3);
                    certificationTaskInfo.setEndDate(new Date());
                    this.certificationTaskManager.updateTaskInfo(certificationTaskInfo);
                }
                // Reached only when the certification has tasks; with none, its state is left
                // alone but the event is still written.
                IdentityCertification certification = this.idcManager.loadCertification(certificationId);
                certification.setState(STATE_EXPIRED);
                updateCertification(certification);
            }
        }
        // The event uses the task's reviewer as the subject and the server id as actor, with code
        // 24.
        Long reviewerId = taskInfo.getReviewerId();
        List<CertificationTaskAction> listOfCertTaskActions = new ArrayList<CertificationTaskAction>();
        if (taskUid != null) {
            listOfCertTaskActions = this.certificationTaskManager.getTaskActionByTaskUid(taskUid);
        }
        IdentityCertification certification = this.idcManager.getCertification(certificationId);
        Integer certState = certification.getCertificationState();
        this.actionHistoryHelper.insertReviewTaskEvent(certificationId, new Date(), 24,
                CertificationConstants.ACTION_HISTORY_CERT_SERVER_ID, null, reviewerId, taskUid,
                listOfCertTaskActions, certState);
    }

    @Override
    public String getTaskTitle(Long certificationId, String reviewerTaskUid, String identificationKey) {
        // Titles are looked up by identification key alone.
        return this.certificationTaskService.getTaskTitle(identificationKey);
    }

    @Override
    public Map<String, String> getTaskTitles(Long certificationId, String reviewerTaskUid,
            List<String> identificationKeys) {
        // Titles are looked up for all keys in one call.
        return this.certificationTaskService.getTaskTitles(identificationKeys);
    }

    private Integer checkCertificationPhaseCompatibleWithDelegationAndReassignment(IdentityCertification idc,
            boolean isDelegation) {
        // Verification and final review states are rejected; delegated states fold to their plain
        // phase, so a phase-2 delegated certification returns phase 2 and can be delegated again.
        Integer certificationPhase = idc.getCertificationState();
        if ((STATE_PHASE_1_V.equals(certificationPhase)) || (STATE_PHASE_2_V.equals(certificationPhase))
                || (STATE_FINAL_REVIEW.equals(certificationPhase))) {
            throw new CertificationIllegalStateException(isDelegation ? "IAM-8010043" : "IAM-8010053", null);
        }

        if (STATE_PHASE_2_D.equals(certificationPhase))
            certificationPhase = STATE_PHASE_2;
        else if (STATE_PHASE_1_D.equals(certificationPhase)) {
            certificationPhase = STATE_PHASE_1;
        }
        return certificationPhase;
    }

    private Integer checkCertificationTaskPhaseCompatibleWithDelegationAndReassignment(String currentTaskUid,
            boolean isDelegation) {
        // Task phases are stricter: a task in a delegated state is rejected outright, as are
        // verification and final review, and any other phase is returned unchanged.
        CertificationTaskInfo taskInfo = this.certificationTaskManager.getActiveTaskInfo(currentTaskUid);

        Integer taskPhase = taskInfo.getCertificationState();
        if ((STATE_PHASE_1_D.equals(taskPhase)) || (STATE_PHASE_2_D.equals(taskPhase))) {
            throw new CertificationIllegalStateException(isDelegation ? "IAM-8010042" : "IAM-8010052", null);
        }
        if ((STATE_PHASE_1_V.equals(taskPhase)) || (STATE_PHASE_2_V.equals(taskPhase))
                || (STATE_FINAL_REVIEW.equals(taskPhase))) {
            throw new CertificationIllegalStateException(isDelegation ? "IAM-8010043" : "IAM-8010053", null);
        }

        return taskPhase;
    }

    private void completeCertificationInternal(IdentityCertification certification) {
        String METHODNAME = "completeCertification";
        logger.entering(CLASSNAME, METHODNAME);
        // The configuration is loaded again before completion, then the close event is written.
        certification.setConfiguration(this.idcManager.getCertificationConfiguration(certification.getId()));
        this.idcManager.completeCertification(certification.getId());
        this.actionHistoryHelper.insertCloseEvent(certification.getId(), new Date());
        CertificationCompletionUpdateRunnable runnable = new CertificationCompletionUpdateRunnable(
                certification.getId());
        // Post-completion updates run on a separate thread
        Executor executor = new Executor() {
            @Override
            public void execute(Runnable r) {
                new Thread(r).start();
            }
        };
        executor.execute(runnable);
        logger.exiting(CLASSNAME, METHODNAME);
    }

    private String getSignOffState(Integer certState, String taskUid) {
        // "OK" is returned only when the task in plain phase 1 or 2 still has delegated items;
        // otherwise the state is "Sign Off".
        String signOffState = "Sign Off";
        if ((certState == STATE_PHASE_1)
                && (this.certificationTaskManager.getDelegatedCount(taskUid) > 0L)) {
            signOffState = "OK";
        } else if ((certState == STATE_PHASE_2)
                && (this.certificationTaskManager.getDelegatedCount(taskUid) > 0L)) {
            signOffState = "OK";
        }

        return signOffState;
    }

    private void completeCertificationTask(IdentityCertification certification, String taskUid) {
        String METHODNAME = "[private]completeCertificationTask";
        if (logger.isLoggable(Level.FINER)) {
            Object arguments[] = { certification.getId(), taskUid };
            logger.entering(CLASSNAME, METHODNAME, arguments);
        }
        // The sign-off timestamp is reused as the history event date so both match.
        Date signOffTimestamp = new Date();
        this.certificationTaskManager.signOffTask(taskUid, signOffTimestamp);
        CertificationTaskInfo certificationTaskInfo = this.certificationTaskManager.getTaskInfo(taskUid);
        // The task's reviewer must resolve to a user, since the user name is read without a null
        // check.
        User user = this.userService.getUser(certificationTaskInfo.getReviewerId());
        String taskAssignee = user.getUserName();
        String signOffState = "Sign Off";
        if (!IDCConfiguration.isLegacyComposite(certification.getConfiguration().getCompositeName())) {
            signOffState = getSignOffState(certificationTaskInfo.getCertificationState(), taskUid);
        }
        this.certificationTaskService.updateCertificationSignOff(taskUid, taskAssignee, signOffState);

        List<CertificationTaskAction> listOfSignedOffTaskActions = this.certificationTaskManager
                .getTaskActionByTaskUid(taskUid);
        Long actorId = this.userService.getUserByUsername(this.idcManager.whoami()).getId();
        // The sign-off is recorded with code 13, the current user as actor, and the task actions
        // read after sign-off.
        this.actionHistoryHelper.insertReviewTaskEvent(certification.getId(), signOffTimestamp, 13,
                actorId, taskUid, null, null, listOfSignedOffTaskActions, certification.getCertificationState());

        // Only legacy composites check for a phase change here; other composites get no phase
        // check from this method.
        if (IDCConfiguration.isLegacyComposite(certification.getConfiguration().getCompositeName())) {
            changeCertificationStateIfRequired(certification);
        }
        logger.exiting(CLASSNAME, METHODNAME);
    }

    private Map<String, Object> getEntityUDFData(CertificationConstants.EntityType entityType, Long entityKey,
            Integer certType) throws CertificationServiceException {
        // The manager takes the key first and the type second; certType is not passed on.
        return this.idcManager.getEntityUDFData(entityKey, entityType);
    }

    private void setCertificationInProgress(Long certId) {
        IdentityCertification idc = this.idcManager.getCertification(certId);

        // Only a certification in STATE_NEW moves to STATE_IN_PROGRESS; any other state is left
        // untouched and nothing is written, so repeated calls have no effect.
        if ((idc != null) && (idc.getState().equals(IdentityCertification.STATE_NEW))) {
            idc.setState(IdentityCertification.STATE_IN_PROGRESS);
            idc.setUpdateDate(new Date());
            idc.setUpdateUser(this.idcManager.whoami());
            this.idcManager.updateCertification(idc);
        }
    }

    private void updateCertificationUpdateStats(Long certificationId) {
        // The certification is read again rather than reusing one from setCertificationInProgress,
        // and is written only through updateCertificationUpdateStats.
        IdentityCertification idc = this.idcManager.getCertification(certificationId);
        idc.setUpdateDate(new Date());
        idc.setUpdateUser(this.idcManager.whoami());
        this.idcManager.updateCertificationUpdateStats(idc);
    }

    private List<IDCUserAccountAttributeAndRoleWrapper> loadUserCertDataForXls(Long certificationId,
            String taskUid) throws CertificationServiceException {
        List<IDCUserAccountAttributeAndRoleWrapper> listOfUsersWithEntitlements = new ArrayList<>();
        Long userId = null;
        PaginationContext context = null;
        SearchCriteria searchCriteria = null;
        // All entitlements and users are loaded without paging, filter or user id.
        List<IDCAccountAttributeAndRoleWrapper> listOfEntitlements = loadBatchUserEntitlements(
                certificationId, taskUid, userId, context, searchCriteria);
        List<IDCUser> listOfUsers = getIDCUsersByBatch(certificationId, taskUid, context, searchCriteria);

        Map<Long, Object> userMap = new HashMap<>();

        for (IDCUser individualUser : listOfUsers) {
            Integer worksForMe = individualUser.getWorksForMe();
            // Users whose worksForMe is null, or is not abstained, reassigned, delegated or
            // revoked, are kept; entitlements of dropped users are left out of the export.
            if (worksForMe != null) {
                if (!worksForMe.equals(CertificationConstants.LINE_ITEM_ABSTAINED)
                        && !worksForMe.equals(CertificationConstants.LINE_ITEM_REASSIGNED)
                        && !worksForMe.equals(CertificationConstants.LINE_ITEM_DELEGATED)
                        && !worksForMe.equals(CertificationConstants.LINE_ITEM_REVOKED)) {
                    userMap.put(individualUser.getId(), individualUser);
                }
            } else {
                userMap.put(individualUser.getId(), individualUser);
            }
        }

        // One record is produced per entitlement of a kept user, so a user with three entitlements
        // appears three times.
        for (IDCAccountAttributeAndRoleWrapper individualEntitlement : listOfEntitlements) {
            Long currentUserId = individualEntitlement.getUserId();
            if (userMap.containsKey(currentUserId)) {
                IDCUserAccountAttributeAndRoleWrapper userEntitlementRecord = new IDCUserAccountAttributeAndRoleWrapper();
                userEntitlementRecord.setIdcUser((IDCUser) userMap.get(currentUserId));
                userEntitlementRecord.setIdcAccountAttributeAndRoleWrapper(individualEntitlement);
                listOfUsersWithEntitlements.add(userEntitlementRecord);
            }
        }
        return listOfUsersWithEntitlements;
    }

    private List<IDCUserAccountAttributeAndRoleWrapper> loadUserCertDataForXlsInPhase2(Long certificationId,
            String taskUid) throws CertificationServiceException {
        List<IDCUserAccountAttributeAndRoleWrapper> listOfUsersWithEntitlements = new ArrayList<>();

        PaginationContext context = null;
        SearchCriteria criteria = null;
        // Walks the unpaginated page-1 items, skips delegated ones, and expands each role,
        // application instance or entitlement into one record per page-2 row; the item's UDF map
        // is shared by all its records.
        List<CatalogItemWrapper> listOfItemsInPage1 = getUserCertPh2Pg1ItemList(certificationId, taskUid, context,
                criteria);
        for (CatalogItemWrapper individualCatalogItem : listOfItemsInPage1) {
            if (individualCatalogItem.getDelegatedReviewerId() != null) {
                continue;
            } else if (individualCatalogItem.getEntityType().equalsIgnoreCase("Role")) {
                Long roleId = individualCatalogItem.getEntityId();
                List<IDCRoleUser> listOfIdcUsers = getUserCertPh2Pg2UserItemList(certificationId,
                        taskUid, roleId, context, criteria);
                for (IDCRoleUser idcUser : listOfIdcUsers) {
                    IDCUserAccountAttributeAndRoleWrapper userEntitlementRecord = new IDCUserAccountAttributeAndRoleWrapper();
                    userEntitlementRecord.setIdcUser(idcUser);
                    IDCAccountAttributeAndRoleWrapper idcAccountAttributeAndRoleWrapper = new IDCAccountAttributeAndRoleWrapper();
                    idcAccountAttributeAndRoleWrapper.setEntityId(idcUser.getEntityId());
                    idcAccountAttributeAndRoleWrapper.setEntityType(CertificationConstants.EntityType.USER_ROLE);
                    idcAccountAttributeAndRoleWrapper.setAccountId(null);
                    idcAccountAttributeAndRoleWrapper.setAttributeValueId(null);
                    idcAccountAttributeAndRoleWrapper.setDefinition(individualCatalogItem.getDescription());
                    idcAccountAttributeAndRoleWrapper.setCertificationDate(idcUser.getCertificationDate());
                    idcAccountAttributeAndRoleWrapper.setItemRisk(individualCatalogItem.getItemRisk());
                    idcAccountAttributeAndRoleWrapper.setName(individualCatalogItem.getEntityDisplayName());
                    idcAccountAttributeAndRoleWrapper.setRoleId(roleId);
                    idcAccountAttributeAndRoleWrapper.setSummaryRisk(idcUser.getSummaryRisk());
                    idcAccountAttributeAndRoleWrapper.setUdfMap(individualCatalogItem.getUdfMap());
                    idcAccountAttributeAndRoleWrapper.setTaskActions(idcUser.getTaskActions());
                    userEntitlementRecord.setIdcAccountAttributeAndRoleWrapper(idcAccountAttributeAndRoleWrapper);
                    listOfUsersWithEntitlements.add(userEntitlementRecord);
                }
            } else if (individualCatalogItem.getEntityType().equalsIgnoreCase("ApplicationInstance")) {
                Long appInstanceId = individualCatalogItem.getEntityId();
                List<IDCAccount> listOfIdcAccounts = getUserCertPh2Pg2AppInstanceAccountItemList(certificationId,
                        taskUid, appInstanceId, context, criteria);
                for (IDCAccount idcAccount : listOfIdcAccounts) {
                    IDCUserAccountAttributeAndRoleWrapper userEntitlementRecord = new IDCUserAccountAttributeAndRoleWrapper();
                    // The user is copied into a new IDCUser so the record does not share the
                    // manager's object.
                    IDCUser idcUserResult = this.idcManager.getIDCUserByCertification(certificationId,
                            idcAccount.getUserId());
                    IDCUser idcUser = new IDCUser();
                    BeanUtils.copyProperties(idcUserResult, idcUser);
                    userEntitlementRecord.setIdcUser(idcUser);
                    IDCAccountAttributeAndRoleWrapper idcAccountAttributeAndRoleWrapper = new IDCAccountAttributeAndRoleWrapper();
                    idcAccountAttributeAndRoleWrapper.setEntityId(idcAccount.getEntityId());
                    idcAccountAttributeAndRoleWrapper.setEntityType(CertificationConstants.EntityType.ACCOUNT);
                    idcAccountAttributeAndRoleWrapper.setAccountId(idcAccount.getId());
                    idcAccountAttributeAndRoleWrapper.setAttributeValueId(null);
                    idcAccountAttributeAndRoleWrapper.setDefinition(idcAccount.getDescription());
                    idcAccountAttributeAndRoleWrapper.setCertificationDate(idcAccount.getCertificationDate());
                    idcAccountAttributeAndRoleWrapper.setItemRisk(idcAccount.getItemRisk());
                    idcAccountAttributeAndRoleWrapper.setName(idcAccount.getName());
                    idcAccountAttributeAndRoleWrapper.setRoleId(null);
                    idcAccountAttributeAndRoleWrapper.setSummaryRisk(idcAccount.getSummaryRisk());
                    idcAccountAttributeAndRoleWrapper.setUdfMap(individualCatalogItem.getUdfMap());
                    idcAccountAttributeAndRoleWrapper.setTaskActions(idcAccount.getTaskActions());
                    userEntitlementRecord.setIdcAccountAttributeAndRoleWrapper(idcAccountAttributeAndRoleWrapper);
                    listOfUsersWithEntitlements.add(userEntitlementRecord);
                }

            } else if (individualCatalogItem.getEntityType().equalsIgnoreCase("Entitlement")) {
                Long entDefinitionId = individualCatalogItem.getEntityId();
                List<IDCEndPointUser> listOfIdcEndPointUsers = getUserCertPh2Pg2EntDefinitionEntAssignItemList(
                        certificationId, taskUid, entDefinitionId, context, criteria);
                for (IDCEndPointUser idcEndPointUser : listOfIdcEndPointUsers) {
                    IDCUserAccountAttributeAndRoleWrapper userEntitlementRecord = new IDCUserAccountAttributeAndRoleWrapper();
                    // The user is looked up by the end-point user's id, and the name comes from
                    // the catalog item rather than the row.
                    IDCUser idcUserResult = this.idcManager.getIDCUserByCertification(certificationId,
                            idcEndPointUser.getId());
                    IDCUser idcUser = new IDCUser();
                    BeanUtils.copyProperties(idcUserResult, idcUser);
                    userEntitlementRecord.setIdcUser(idcUser);
                    IDCAccountAttributeAndRoleWrapper idcAccountAttributeAndRoleWrapper = new IDCAccountAttributeAndRoleWrapper();
                    idcAccountAttributeAndRoleWrapper.setEntityId(idcEndPointUser.getEntityId());
                    idcAccountAttributeAndRoleWrapper.setEntityType(CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE);
                    idcAccountAttributeAndRoleWrapper.setAccountId(idcEndPointUser.getAccountId());
                    idcAccountAttributeAndRoleWrapper.setAttributeValueId(idcEndPointUser.getAttributeValueId());
                    idcAccountAttributeAndRoleWrapper.setDefinition(idcEndPointUser.getDescription());
                    idcAccountAttributeAndRoleWrapper.setCertificationDate(idcEndPointUser.getCertificationDate());
                    idcAccountAttributeAndRoleWrapper.setItemRisk(idcEndPointUser.getItemRisk());
                    idcAccountAttributeAndRoleWrapper.setName(individualCatalogItem.getEntityDisplayName());
                    idcAccountAttributeAndRoleWrapper.setRoleId(null);
                    idcAccountAttributeAndRoleWrapper.setSummaryRisk(idcEndPointUser.getSummaryRisk());
                    idcAccountAttributeAndRoleWrapper.setUdfMap(individualCatalogItem.getUdfMap());
                    idcAccountAttributeAndRoleWrapper.setTaskActions(idcEndPointUser.getTaskActions());
                    userEntitlementRecord.setIdcAccountAttributeAndRoleWrapper(idcAccountAttributeAndRoleWrapper);
                    listOfUsersWithEntitlements.add(userEntitlementRecord);
                }
            }

        }
        return listOfUsersWithEntitlements;
    }






















	private void changeCertificationStateIfRequired(
			IdentityCertification certification) {
		// Acts only when no task in the current state is incomplete. With multiple phases and
		// phase two enabled: phase 1 or its verification goes to phase 2, phase 1 delegated to
		// phase 1 verification, phase 2 or its verification to final review or completion, phase 2
		// delegated to phase 2 verification, and final review to completion. Otherwise phase 1 or
		// its verification completes and phase 1 delegated goes to verification.
		logger.fine("checking for phase transition, current phase : "
				+ certification.getCertificationState() + " certification name:"
				+ certification.getName());

		IDCConfiguration config = certification.getConfiguration();

		// The count must come back non-null, since longValue is called on it.
		Long incompleteTaskCount = certificationTaskManager.getInCompleteTaskCount(
				certification.getId(), certification.getCertificationState());
		logger.fine("incomplete task count :" + incompleteTaskCount + " certification name:"+certification.getName());

		String recipientTaskUid = null;

		if (incompleteTaskCount.longValue() == 0L) {
			if (config.isAllowMultiPhase() && config.isAllowPhaseTwo()) {
				if (certification.getCertificationState()
						.equals(CertificationConstants.STATE_PHASE_1)
						|| certification.getCertificationState().equals(
								CertificationConstants.STATE_PHASE_1_V)) {
					// Boundary decisions are computed before the state changes, and the phase-2
					// tasks are created only after the new state is saved.
					calculatePhaseBoundaryDecision(certification,
							CertificationConstants.STATE_PHASE_2);
					certification
							.setCertificationState(CertificationConstants.STATE_PHASE_2);
					updateCertification(certification);

					createP2PrimaryReviewerTasks(certification);

					actionHistoryHelper
							.insertEnterPhase2Event(certification, new Date());

				} else if (certification.getCertificationState().equals(
						CertificationConstants.STATE_PHASE_1_D)) {
					certification
							.setCertificationState(CertificationConstants.STATE_PHASE_1_V);
					updateCertification(certification);

					// The verification task uid is recorded in the history event.
					recipientTaskUid = createP1VerificationTask(certification);

					actionHistoryHelper
							.insertEnterPhase1VerificationEvent(certification,
									new Date(), recipientTaskUid);

				} else if (certification.getCertificationState().equals(
						CertificationConstants.STATE_PHASE_2)
						|| certification.getCertificationState().equals(
								CertificationConstants.STATE_PHASE_2_V)) {
					// Post-fix, boundary decisions and initial final review decisions all run
					// before choosing between final review and completion, so completion without
					// final review still has them.
					phase2PostFix(certification);
					calculatePhaseBoundaryDecision(certification,
							CertificationConstants.STATE_FINAL_REVIEW);
					populateInitialFinalReviewDecision(certification);

					if (config.isAllowFinalReview()) {
						certification
								.setCertificationState(CertificationConstants.STATE_FINAL_REVIEW);
						updateCertification(certification);

						String finalReviewTaskUid = createFinalReviewTask(certification);

						actionHistoryHelper
								.insertEnterFinalReviewEvent(certification,
										new Date(), finalReviewTaskUid);
					} else {
						completeCertificationInternal(certification);
					}

				} else if (certification.getCertificationState().equals(
						CertificationConstants.STATE_PHASE_2_D)) {
					certification
							.setCertificationState(CertificationConstants.STATE_PHASE_2_V);
					updateCertification(certification);

					createP2VerificationTasks(certification);

					actionHistoryHelper
							.insertEnterPhase2VerificationEvent(certification,
									new Date());

				} else if (certification.getCertificationState().equals(
						CertificationConstants.STATE_FINAL_REVIEW)) {
					completeCertificationInternal(certification);

				}
			} else {
				// Single-phase certifications never enter phase 2 or final review.
				logger.info("certification is not multi-phased, certification name:"+certification.getName());

				if (certification.getCertificationState()
						.equals(CertificationConstants.STATE_PHASE_1)
						|| certification.getCertificationState().equals(
								CertificationConstants.STATE_PHASE_1_V)) {

					completeCertificationInternal(certification);
				} else if (certification.getCertificationState().equals(
						CertificationConstants.STATE_PHASE_1_D)) {
					certification
							.setCertificationState(CertificationConstants.STATE_PHASE_1_V);
					updateCertification(certification);

					recipientTaskUid = createP1VerificationTask(certification);

					actionHistoryHelper
							.insertEnterPhase1VerificationEvent(certification,
									new Date(), recipientTaskUid);

				}

			}
		}
	}

	private void calculatePhaseBoundaryDecision(
			IdentityCertification certification, Integer phaseState) {
		// Only type 3 computes boundary decisions; other types pass through with nothing done.
		switch (certification.getType()) {
		case 3:
			userCertificationManager.calculatePhaseBoundaryDecision(
					certification.getId(), phaseState);
			break;

		default:
			break;
		}
	}

	private void updateCertification(IdentityCertification certification) {
		// Every state write through this method stamps the date and the current login first.
		certification.setUpdateDate(new Date());

		certification.setUpdateUser(idcManager.whoami());

		idcManager.updateCertification(certification);
	}

	private void createP2PrimaryReviewerTasks(
			IdentityCertification certification) {
		// Only type 3 gets phase-2 primary reviewer tasks.
		switch (certification.getType()) {
		case 3:
			userCertificationManager
					.createP2PrimaryReviewerTasks(certification);
			break;

		default:
			break;
		}
	}

	private String createFinalReviewTask(IdentityCertification certification) {
		String finalReviewTaskUid = null;
		// Returns null for types other than 3, and that null is recorded as the final review task
		// uid.
		switch (certification.getType()) {
		case 3:
			finalReviewTaskUid = userCertificationManager
					.createFinalReviewTask(certification, new Date());
			break;

		default:
			break;
		}

		return finalReviewTaskUid;
	}

	private void createP2VerificationTasks(IdentityCertification certification) {
		logger.fine("creating p2 verification task, certification name:"+certification.getName());

		// Only type 3 gets phase-2 verification tasks.
		switch (certification.getType()) {
		case 3:
			userCertificationManager.createP2VerificationTasks(certification);
			break;

		default:
			break;
		}
	}

	private void populateInitialFinalReviewDecision(
			IdentityCertification certification) {
		// Types 1, 2 and 3 share the user manager's final review decision calculation.
		switch (certification.getType()) {
		case 1:
		case 2:
		case 3:
			userCertificationManager.calculateFRD(certification);
			break;

		default:
			break;
		}
	}

	private void phase2PostFix(IdentityCertification certification) {
		// Types 1, 2 and 3 share the same fix-up in the user manager.
		switch (certification.getType()) {
		case 1:
		case 2:
		case 3:
			userCertificationManager
					.fixUnrevokedEntitlementsOfRevokedAccounts(certification
							.getId());
			break;
		default:
			break;
		}
	}

	private String createP1VerificationTask(IdentityCertification idc) {
		// Dispatches by type; any other type yields null, which the caller records as the
		// verification task uid.
		switch (idc.getType()) {
		case 3:
			return userCertificationManager.createP1VerificationTask(idc,
					new Date());
		case 12:
			return roleCertificationManager.createP1VerificationTask(idc,
					new Date());
		case 16:
			return applicationInstanceCertificationManager
					.createP1VerificationTask(idc, new Date());
		case 32:
			return entitlementCertificationManager.createP1VerfificationTask(
					idc, new Date());

		}

		return null;

	}

	private void updateReviewerInfo(String taskUid, String reviewer)
			throws CertificationServiceException {
		Long reviewerId = null;

		String reviewerDisplayName = null;

		User user = userService.getUserByUsername(reviewer);

		// An unknown login is not an error: the task reviewer is then set with a null id and a
		// null display name.
		if (user != null) {
			reviewerId = user.getId();
			reviewerDisplayName = user.getDisplayName();
		}

		certificationTaskManager.updateTaskReviewer(taskUid, reviewerId,
				reviewerDisplayName);
	}

	private void fillHierarhicalEntitlements(
			Map<? extends BaseCatalog, Long> relationMap, OIMType oimType) {
		// One DAO call fetches flags for all catalog keys; each object then gets the flag for its
		// own key, or null when the key is missing from the result, and objects sharing a key get
		// the same flag.
		Map<Long, Boolean> hierBooleanMap = identityCertificationDao
				.getEntitlementHierarchicalList(relationMap.values(), oimType);

		for (BaseCatalog obj : relationMap.keySet()) {

			obj.setHierarchical(hierBooleanMap.get(obj.getCatalogEntityKey()));
		}
	}

	/**
	 * Collaborators are injected through these setters; the service methods use them without null
	 * checks, so each one a method relies on must be set before it is called.
	 */
	public void setIdentityCertificationDao(
			IdentityCertificationDao identityCertificationDao) {
		this.identityCertificationDao = identityCertificationDao;
	}

	public void setIdcManager(IDCManager idcManager) {
		this.idcManager = idcManager;
	}

	public void setActionHistoryManager(
			ActionHistoryManager actionHistoryManager) {
		this.actionHistoryManager = actionHistoryManager;
	}

	public void setUserService(UserService userService) {
		this.userService = userService;
	}

	public UserService getUserService() {
		return userService;
	}

	public void setUserCertificationHelper(
			UserCertificationHelper userCertificationHelper) {
		this.userCertificationHelper = userCertificationHelper;
	}

	public void setIdcUtil(CertificationUtil idcUtil) {
		this.idcUtil = idcUtil;
	}

	public void setCertificationTaskService(
			CertificationTaskService certificationTaskService) {
		this.certificationTaskService = certificationTaskService;
	}

	public CertificationTaskService getCertificationTaskService() {
		return certificationTaskService;
	}

	public void setRoleCertificationHelper(
			RoleCertificationHelper roleCertificationHelper) {
		this.roleCertificationHelper = roleCertificationHelper;
	}

	public void setApplicationCertificationHelper(
			ApplicationCertificationHelper applicationCertificationHelper) {
		this.applicationCertificationHelper = applicationCertificationHelper;
	}

	public void setDataOwnerCertificationHelper(
			DataOwnerCertificationHelper dataOwnerCertificationHelper) {
		this.dataOwnerCertificationHelper = dataOwnerCertificationHelper;
	}

	public void setRoleCertificationManager(
			RoleCertificationManager roleCertificationManager) {
		this.roleCertificationManager = roleCertificationManager;
	}

	public void setRemediationManager(RemediationManager remediationManager) {
		this.remediationManager = remediationManager;
	}

	public void setApplicationInstanceService(
			ApplicationInstanceService applicationInstanceService) {
		this.applicationInstanceService = applicationInstanceService;

	}

	/**
	 * @return the applicationInstanceService
	 */
	public ApplicationInstanceService getApplicationInstanceService() {
		return applicationInstanceService;
	}

	public void setUserCertificationManager(
			UserCertificationManager userCertificationManager) {
		this.userCertificationManager = userCertificationManager;

	}

	public void setCertificationTaskManager(
			CertificationTaskManager certificationTaskManager) {
		this.certificationTaskManager = certificationTaskManager;

	}

	public void setActionHistoryHelper(
			ActionHistoryHelper actionHistoryHelper) {
		this.actionHistoryHelper = actionHistoryHelper;
	}

	/**
	 * @return the actionHistoryHelper
	 */
	public ActionHistoryHelper getActionHistoryHelper() {
		return actionHistoryHelper;
	}

	public void setApplicationInstanceCertificationManager(
			ApplicationInstanceCertificationManager applicationInstanceCertificationManager) {
		this.applicationInstanceCertificationManager = applicationInstanceCertificationManager;
	}

	/**
	 * @return the applicationInstanceCertificationManager
	 */
	public ApplicationInstanceCertificationManager getApplicationInstanceCertificationManager() {
		return applicationInstanceCertificationManager;
	}

	public void setEntitlementCertificationManager(
			EntitlementCertificationManager entitlementCertificationManager) {
		this.entitlementCertificationManager = entitlementCertificationManager;

	}

	/**
	 * @return the entitlementCertificationManager
	 */
	public EntitlementCertificationManager getEntitlementCertificationManager() {
		return entitlementCertificationManager;
	}

	public void setCertificationAdministrationServiceInternal(
			CertificationAdministrationServiceInternal certificationAdminsitrationServiceInternal) {
		this.certificationAdministrationServiceInternal = certificationAdminsitrationServiceInternal;
	}

	@Override
	public CertificationTaskInfo getTaskInfo(Long certificationId,
			String taskUid) throws CertificationServiceException {
		// Looks up by task uid alone.
		CertificationTaskInfo certificationTaskInfo = certificationTaskManager
				.getTaskInfo(taskUid);

		return certificationTaskInfo;
	}

	@Override
	public List<CertificationTaskInfo> getTaskInfoListByCert(
			Long certificationId, String taskUid, PaginationContext context,
			SearchCriteria searchCriteria) throws InvalidArgumentException,
			CertificationEngineException {
		// Rejects any task uid with the same error used by completeCertification, then reads the
		// certification's tasks with paging and criteria.
		final String METHODNAME = "getTaskInfoListByCert";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASSNAME, METHODNAME, searchCriteria);
		}
		if (null != taskUid) {
			InvalidArgumentException exceptionToThrow = new InvalidArgumentException(
					"IAM-8050039",
					null);
			logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
			throw exceptionToThrow;
		}
		// Starts as an empty list, but every path either replaces it with the manager's result or
		// throws.
		List<CertificationTaskInfo> result = new ArrayList<CertificationTaskInfo>();
		try {

			// fails for an unknown certification before the tasks are read
			idcManager.getCertification(certificationId);

			result = certificationTaskManager.getTaskInfoListByCert(
					certificationId, context, searchCriteria);

		} catch (InvalidArgumentException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (Exception e) {
			CertificationEngineException exceptionToThrow = CertificationUtil
					.logAndConstructServerException(CLASSNAME, METHODNAME, e);
			logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
			throw exceptionToThrow;
		}

		logger.exiting(CLASSNAME, METHODNAME);

		return result;
	}
}
