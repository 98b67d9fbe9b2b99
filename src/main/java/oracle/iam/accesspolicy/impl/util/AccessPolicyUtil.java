/*
 * Static helpers for the access policy feature. They run SQL against the platform database through
 * prepared statements, using query text looked up by key from the access policy engine.
 * evaluatePoliciesForUser asks that engine for a user's account changes and turns them into
 * provision, modify, revoke, disable and enable orchestrations plus one request. The whole pass
 * runs inside an audit transaction, and each orchestration is built under a pushed policy context.
 * The remaining helpers join strings, parse context keys, build failure exceptions and read or
 * compare form data for policy-based accounts.
 */
package oracle.iam.accesspolicy.impl.util;

import com.thortech.xl.audit.engine.AuditEngine;
import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;

import oracle.iam.accesspolicy.exception.AccessPolicyEvaluationException;
import oracle.iam.accesspolicy.exception.AccessPolicyServiceException;
import oracle.iam.accesspolicy.impl.AccessPolicyEngine;
import oracle.iam.accesspolicy.resources.LRB;
import oracle.iam.accesspolicy.vo.AccountChange;
import oracle.iam.accesspolicy.vo.AccountProfileChanges;
import oracle.iam.accesspolicy.vo.PolicyObjectDetails;
import oracle.iam.accesspolicy.vo.TargetIdentifier;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareArrayList;
import oracle.iam.platform.context.ContextAwareHashMap;
import oracle.iam.platform.context.ContextAwareNumber;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class AccessPolicyUtil {

	/**
	 * Form column names are built by appending these suffixes to the form (table) name, so a form
	 * "UD_X" has key column "UD_X_KEY".
	 */
	private final static String KEY_SUFFIX = "_KEY";
	private final static String ROWVER_SUFFIX = "_ROWVER";
	private final static String VERSION_SUFFIX = "_VERSION";	
	/**
	 * Despite its name, this suffix names the form's revoke column.
	 */
	private final static String ACTION_SUFFIX = "_REVOKE";	
	

	/**
	 * Looks the name up in the orchestration's parameter map and unwraps the stored ContextAware
	 * value to its plain object.
	 */
	public static Object getParamValue(final String name, final Orchestration orchestration) {
		final HashMap<String, ContextAware> contextParams = orchestration.getParameters();
		return contextParams.get(name).getObjectValue();
	}

	public static tcDataBase getDatabase() {
		return XLDatabase.getInstance();
	}

	/**
	 * Returns null, after logging a severe message, when no access policy engine is registered;
	 * callers passing that null on as SQL text will fail at statement setup.
	 */
	public static String getQuery(String queryKey) {
		String query = null;
		AccessPolicyEngine apEngine = AccessPolicyEngine.getFeatureEngine();
		if (apEngine == null) {
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030051");
		} else {
			query = apEngine.getQuery(queryKey);
		}
		return query;
	}

	/**
	 * Turns a context key string into a number and returns 0 for null or empty input.
	 */
	public static long getContextKey(String contextKey) {
		long key = 0;
		if (!isNullOrEmpty(contextKey)) {
			try {
				// A plain number such as "42" is parsed directly.
				key = Long.parseLong(contextKey);
			} catch (NumberFormatException nfe) {
				// A comma-separated list falls back to its first entry, so "12,34" yields 12; if
				// that entry is not numeric either, for example "abc,1", a warning is logged and 0
				// is returned.
				StringTokenizer tokenizer = new StringTokenizer(contextKey, ",");
				if (tokenizer.hasMoreTokens()) {
					try {
						key = Long.parseLong(tokenizer.nextToken());
					} catch (NumberFormatException nfe2) {
						AccessPolicyLog.LOGGER.log(Level.WARNING, "IAM-4030001", contextKey);
					}
				}
			}
		}
		return key;
	}

	/**
	 * Reports whether the account is marked as a service account, using the GET_ACCOUNT_TYPE query
	 * bound to the account key.
	 */
	public static boolean isServiceAccount(String accountKey) {
		boolean serviceAccount = false;
		try {
			PreparedStatementUtil pstmt = new PreparedStatementUtil();
			pstmt.setStatement(getDatabase(), getQuery("GET_ACCOUNT_TYPE"));
			pstmt.setString(1, accountKey);
			pstmt.execute();
			tcDataSet serviceAccountDS = pstmt.getDataSet();
			// Any failure, from the lookup through reading the column, is logged as a warning and
			// treated as not a service account.
			serviceAccount = serviceAccountDS.getBoolean("OIU_SERVICEACCOUNT");
		} catch (Exception e) {
			AccessPolicyLog.LOGGER.log(Level.WARNING, "IAM-4030002", accountKey);
		}
		return serviceAccount;
	}

	/**
	 * Builds a label from the context type and sub type, returning null when both are null or
	 * empty.
	 */
	public static String getContextInfo(ContextManager.ContextTypes contextType, String contextSubType) {
		String contextInfo = null;
		if (contextType != null && !isNullOrEmpty(contextType.toString())) {
			contextInfo = contextType.toString();
		}
		if (!isNullOrEmpty(contextSubType)) {
			// With both parts present the result is "<type> - <subType>", for example POLICY and
			// "Access Policy" give "POLICY - Access Policy"; with only one part present, that part
			// alone is returned.
			contextInfo = (contextInfo == null) ? contextSubType : (contextInfo + " - " + contextSubType);
		}
		return contextInfo;
	}

	/**
	 * Joins the enumeration's elements with commas and no spaces; an empty enumeration gives "".
	 */
	public static String getCommaSeparatedstring(Enumeration<String> e) {
		String commaSeparatedList = "";
		while (e.hasMoreElements()) {
			// While the accumulated text is still empty, the next element replaces it, so leading
			// empty elements leave no stray comma: "", "a", "b" gives "a,b".
			if (commaSeparatedList.equals("")) {
				commaSeparatedList = e.nextElement();
			} else {
				commaSeparatedList = commaSeparatedList + "," + e.nextElement();
			}
		}
		return commaSeparatedList;
	}

	/**
	 * Array form of the join; an empty array gives "" and a null array throws.
	 */
	public static String getCommaSeparatedstring(String[] strings) {
		String commaSeparatedList = "";
		for (int i = 0; i < strings.length; i++) {
			// A null or empty accumulator is replaced instead of extended, so {null, "a"} gives
			// "a", while {"a", null} gives "a,null".
			commaSeparatedList = isNullOrEmpty(commaSeparatedList) ? strings[i] : (commaSeparatedList + "," + strings[i]);
		}
		return commaSeparatedList;
	}

	/**
	 * Whitespace-only strings count as non-empty.
	 */
	public static boolean isNullOrEmpty(String value) {
		return (value == null || value.equals("")) ? true : false;
	}

	public static String getPrintableStackTrace(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
	
	/**
	 * The message is localized from the error code, with errData filled in as arguments when
	 * given.
	 */
	public static EventFailedException createEventFailedException(String errCode, String adlMessage, String eventName, Throwable cause, Object errData[]) {
		String message;
		if (errData != null) {
			message = LRB.DEFAULT.getString(errCode, errData);
		} else {
			message = LRB.DEFAULT.getString(errCode);
		}
		// An empty or missing additional message falls back to the cause's own message, which may
		// itself be null.
		if ((adlMessage == null || adlMessage.equals("")) && cause != null) {
			adlMessage = cause.getMessage();
		}
		EventFailedException efe = new EventFailedException(errCode, message, adlMessage, eventName, cause);
		// The raw arguments are also attached to the exception so that callers can read them back.
		if (errData != null) {
			efe.setErrorData(errData);
		}
		return efe;
	}	

	public static EventFailedException createEventFailedException(String errCode, String eventName, Throwable cause) {
		return createEventFailedException(errCode, null, eventName, cause, null);
	}
	
	/**
	 * formName is placed directly into the SQL as the table name; the account key always binds to
	 * placeholder 1.
	 */
	public static tcDataSet getProvisionedDataForPolicBasedAccount(String formName, String accountKey, String policyKey) throws tcDataSetException, tcDataAccessException {

		// query to get posted data for the provsioned policy based account
		StringBuffer query = new StringBuffer();
		boolean hasPolicyKey = false;
		query.append("SELECT * FROM ");
		query.append(formName);
		query.append(" WHERE ORC_KEY=?");
		// With a null policy key, only ORC_KEY filters the rows, so rows from every policy on that
		// account are returned.
		if(policyKey!=null){
			hasPolicyKey = true;
			query.append(" AND POL_KEY=?");
		}
		PreparedStatementUtil pstmt = new PreparedStatementUtil();
		pstmt.setStatement(getDatabase(), query.toString());
		pstmt.setString(1, accountKey);
		// Placeholder 2 exists only when the POL_KEY clause was added, so the two checks must
		// agree.
		if(hasPolicyKey){
			pstmt.setString(2, policyKey);
		}
		pstmt.execute();
		return pstmt.getDataSet();
	}
	
	/**
	 * Returns true when some parent policy default differs from the account's provisioned form
	 * data, and false when all of them match.
	 */
	public static boolean compareParentDataWithProvisionedData(tcDataSet parentPolicyDefaultsDS,tcDataSet provisionedDataDS) throws tcDataSetException, tcDataAccessException {
		boolean blnDataChanged = false; 
		// data representation for the parent policy data
		HashMap<String,String> parentData = new HashMap<String,String>();

		for(int j=0;j<parentPolicyDefaultsDS.getRowCount();j++){
			parentPolicyDefaultsDS.goToRow(j);
			String pofFieldName = parentPolicyDefaultsDS.getString("POF_FIELD_NAME");
			String pofFieldValue = parentPolicyDefaultsDS.getString("POF_FIELD_VALUE");			
			
			// The column type comes from the provisioned data set, so each parent field name must
			// also be a column of that form.
			int dataType = provisionedDataDS.getDataType(pofFieldName);
			// check if datatype is date
			if(dataType == 4 ){
				// Only the first 10 characters of a date value are kept, so it can be compared
				// against the provisioned display text.
				pofFieldValue = pofFieldValue.substring(0,10);
			}
			parentData.put(pofFieldName, pofFieldValue);			
		}		
		
		// data representation for the provisioned policy based account
		HashMap<String,String> provisionedData = new HashMap<String,String>();

		// Every provisioned row is folded into a single map keyed by column name; with several
		// rows, later rows overwrite earlier values.
		for(int j=0;j<provisionedDataDS.getRowCount();j++){
			provisionedDataDS.goToRow(j);
			int mnColCount = provisionedDataDS.getColumnCount();

			for(int k=0;k<mnColCount;k++){
				String udColumnName = provisionedDataDS.getColumnName(k);
				String udColumnValue = provisionedDataDS.getDisplayText(k);
				// Values are display text, not raw column values, so both sides are compared as
				// formatted strings.
				provisionedData.put(udColumnName, udColumnValue);			
			}
		}	

		// Only the fields present in the parent data are compared; any other provisioned columns
		// are ignored.
		blnDataChanged = AccessPolicyUtil.compareHashMapForEquality(parentData, provisionedData);
		return blnDataChanged;

	}

	/**
	 * Returns true at the first parent entry whose value is not equal to the provisioned value for
	 * that key, including keys missing from the provisioned map; it returns false otherwise.
	 */
	public static boolean compareHashMapForEquality(HashMap<String,String> parentData, HashMap<String,String> provisionedData) {
		boolean blnDataChanged = false; 
		Iterator<Map.Entry<String, String>> it = parentData.entrySet().iterator();
		String key, value;
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			key = (String)entry.getKey();
			value = (String)entry.getValue();	
			// A null parent value throws here.
			if(!entry.getValue().equals(provisionedData.get(key))){
				blnDataChanged = true;
				return  blnDataChanged;
			}
		}	
		return blnDataChanged;
	}	
	
	/**
	 * Computes the user's access policy changes and either runs the resulting orchestrations at
	 * once, returning an empty list, or, when orchestrateFlag is false, returns them unrun. The
	 * request path is run in both cases.
	 */
	public static ArrayList<Orchestration> evaluatePoliciesForUser(String userKey, boolean orchestrateFlag)
	throws AccessPolicyServiceException, AccessPolicyEvaluationException{
		ArrayList<Orchestration> orchList = new ArrayList<Orchestration>();
		String METHOD_NAME = "evaluatePoliciesForUser";
		boolean successfullyAudited = false;

		// The audit transaction must be finished on every exit path; the catch block and the
		// normal end each close it exactly once.
		AuditEngine auditEngine = AuditEngine.getAuditEngine(AccessPolicyUtil.getDatabase());
		try {
			auditEngine.startTransaction("evalutePoliciesForUser", "oracle.iam.accesspolicy.impl.AccessPolicyServiceImpl", AccessPolicyUtil.getDatabase());

			OrchestrationEngine orchestrationEngine = (OrchestrationEngine) Platform
			.getService(OrchestrationEngine.class);
			AccessPolicyEngine apEngine = AccessPolicyEngine
			.getFeatureEngine();
			// With no engine there is nothing to evaluate, so the call fails instead of returning
			// an empty list.
			if (apEngine == null) {
				AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030051");
				throw new AccessPolicyServiceException(LRB.DEFAULT.getString("IAM-4030051"));
			}		
			AccountProfileChanges accountProfileChanges = apEngine.determineAccountProfileChanges(String.valueOf(userKey));

			// If Null is returned, not point trying to create orchestrations
			if (accountProfileChanges != null) {
				AccessPolicyLog.LOGGER.logp(Level.INFO, "AccessPolicyUtil", METHOD_NAME,
				" usrKey: " + userKey + " accountProfileChanges: " + accountProfileChanges.toString());

				// Accounts to provision become ACCESS_POLICY_BASED_PROVISION orchestrations on a
				// new Resource, one for each target.
				Iterator<TargetIdentifier> targetIDIter = accountProfileChanges.getAccountsToProvision().keySet().iterator();
				while (targetIDIter.hasNext()) {
					TargetIdentifier targetID = targetIDIter.next();
					String objectKey = targetID.getObjectKey();
					PolicyObjectDetails objectPolicyProperties = (PolicyObjectDetails) accountProfileChanges.getAccountsToProvision().get(targetID);
					String policyKey = objectPolicyProperties.getPolicyKey();
					// Each action is built and run under its own policy context, popped in the
					// finally block so the context stack stays balanced when orchestrate throws.
					ContextManager.pushContext(policyKey, ContextManager.ContextTypes.POLICY, "Access Policy");					
					OrchestrationTarget target = new EntityOrchestration("Resource");
					Orchestration provisionAction = new Orchestration("ACCESS_POLICY_BASED_PROVISION", true, target);
					// userKey and the object key must be numeric strings; a NumberFormatException
					// here ends the audit as failed and propagates.
					provisionAction.addParameter("usr_key", new ContextAwareNumber(Long.parseLong(userKey)));
					provisionAction.addParameter("OBJ_KEY", new ContextAwareNumber(Long.parseLong(objectKey)));
					provisionAction.addParameter("OIU_POLICY_REVOKE", new ContextAwareString(objectPolicyProperties.getObjActionInapplicable()));
					provisionAction.addParameter("POL_KEY", new ContextAwareString(policyKey));
					// Direct provisioning carries "0" for this parameter, while the request
					// details below carry "1".
					provisionAction.addParameter("POL_REQUEST", new ContextAwareString("0"));															
					provisionAction.setTargetUserIds(new String[] { userKey });
					try {
					if (orchestrateFlag) {
						orchestrationEngine.orchestrate(provisionAction);
					} else {
						orchList.add(provisionAction);
					}
					} finally {
						ContextManager.popContext();
					}
				}

				// All accounts that must be requested are gathered into one request instead of one
				// orchestration each.
				if(accountProfileChanges.getAccountsToRequest().size()>0){
					// A set keeps each policy key only once in the context label; its iteration
					// order is not defined.
					Set<String> policyKeys = new HashSet<String>();
					List<String[]> objects = new ArrayList<String[]>();
					HashMap<String, ContextAware> provPolicyDetails = new HashMap<String, ContextAware>();
					targetIDIter = accountProfileChanges.getAccountsToRequest().keySet().iterator();

					while (targetIDIter.hasNext()) {
						TargetIdentifier targetID = targetIDIter.next();
						String objectKey = targetID.getObjectKey();
						ArrayList<ContextAwareString> policyDetails = new ArrayList<ContextAwareString>();
						PolicyObjectDetails objectPolicyProperties = (PolicyObjectDetails) accountProfileChanges.getAccountsToRequest().get(targetID);
						String objectName = objectPolicyProperties.getObjectName();			
						String policyKey = objectPolicyProperties.getPolicyKey();
						String objActionInapplicableAccount = objectPolicyProperties.getObjActionInapplicable();
						policyKeys.add(policyKey);
						objects.add(new String[] { objectKey, objectName });				
						policyDetails.add(new ContextAwareString(policyKey));
						policyDetails.add(new ContextAwareString(objActionInapplicableAccount));
						// Each target's detail list holds, in order, the policy key, the
						// inapplicable-account action and "1", and is stored under the target's
						// string form.
						policyDetails.add(new ContextAwareString("1"));
						provPolicyDetails.put(targetID.toString(), new ContextAwareArrayList(policyDetails));					
					}
					String commaSeperatedPolicyKeys = AccessPolicyUtil.getCommaSeparatedstring(policyKeys.toArray(new String[0]));
					ContextManager.pushContext(commaSeperatedPolicyKeys, ContextManager.ContextTypes.POLICY, "Access Policy");
					// The request code reads the per-target details from this context value, so it
					// must be set after the push and before createRequest.
					ContextManager.setValue("$AccessPolicyData$", new ContextAwareHashMap(provPolicyDetails));

					// Any failure is logged and rethrown as an AccessPolicyServiceException that
					// names every object in the request and the user.
					try{
						AccessPolicyRequestUtil.createRequest(userKey, accountProfileChanges);
					} catch (Exception e) {
						String objectNames = getObjectNames(objects);
						String errMessage = LRB.DEFAULT.getString("IAM-4030302",new Object[] { objectNames, userKey });
						Object[] params = { objectNames, userKey };
						AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030302", params);				
						throw new AccessPolicyServiceException(errMessage, e);
					} finally {
						ContextManager.popContext();
					}
				}

				Iterator<String> userAccountIter = accountProfileChanges.getAccountsToModify().keySet().iterator();
				while (userAccountIter.hasNext()) {
					String userAccountKey = userAccountIter.next();
					AccountChange accountChange = (AccountChange) accountProfileChanges.getAccountsToModify().get(userAccountKey);
					// Modify actions run under a context of all policy keys updating that account
					// and target the existing account; ORC_KEY comes from the change, and OIU_KEY
					// is the map key.
					ContextManager.pushContext(accountChange.getCommaSeparatedUpdatingPolicyKeys(), ContextManager.ContextTypes.POLICY, "Access Policy");
					OrchestrationTarget target = new EntityOrchestration("Resource", userAccountKey);
					Orchestration modifyAction = new Orchestration("ACCESS_POLICY_BASED_MODIFY", true, target);
					modifyAction.addParameter("ORC_KEY",accountChange.getAccountKey());
					modifyAction.addParameter("OIU_KEY", userAccountKey);
					modifyAction.addParameter("ACCOUNT_CHANGE", accountChange);
					modifyAction.setTargetUserIds(new String[] { userKey });
					try {
					if (orchestrateFlag) {
						orchestrationEngine.orchestrate(modifyAction);
					} else {
						orchList.add(modifyAction);
					}
					} finally {
						ContextManager.popContext();
					}
				}
				userAccountIter = accountProfileChanges.getAccountsToRevoke().keySet().iterator();

				while (userAccountIter.hasNext()) {
					String userAccountKey = userAccountIter.next();
					AccountChange accountChange = (AccountChange) accountProfileChanges.getAccountsToRevoke().get(userAccountKey);
					// Revoke, disable and enable actions push an empty policy key, and they add
					// ORC_KEY and ACCOUNT_CHANGE only when a change object exists for the account.
					ContextManager.pushContext("", ContextManager.ContextTypes.POLICY, "Access Policy");
					OrchestrationTarget target = new EntityOrchestration("Resource", userAccountKey);
					Orchestration revokeAction = new Orchestration("ACCESS_POLICY_BASED_REVOKE", true, target);
					revokeAction.setTargetUserIds(new String[] { userKey });
					revokeAction.addParameter("OIU_KEY", userAccountKey);
					if (accountChange != null) {
						revokeAction.addParameter("ORC_KEY",accountChange.getAccountKey());
						revokeAction.addParameter("ACCOUNT_CHANGE", accountChange);
					}
					try {
					if (orchestrateFlag) {
						orchestrationEngine.orchestrate(revokeAction);
					} else {
						orchList.add(revokeAction);
					}
					} finally {
						ContextManager.popContext();
					}
				}

				userAccountIter = accountProfileChanges
				.getAccountsToDisable().keySet().iterator();

				while (userAccountIter.hasNext()) {
					String userAccountKey = userAccountIter.next();
					AccountChange accountChange = (AccountChange) accountProfileChanges.getAccountsToDisable().get(userAccountKey);
					ContextManager.pushContext("", ContextManager.ContextTypes.POLICY, "Access Policy");
					OrchestrationTarget target = new EntityOrchestration("Resource", userAccountKey);
					Orchestration disableAction = new Orchestration("ACCESS_POLICY_BASED_DISABLE", true, target);
					disableAction.setTargetUserIds(new String[] { userKey });
					disableAction.addParameter("OIU_KEY", userAccountKey);
					if (accountChange != null) {
						disableAction.addParameter("ORC_KEY",accountChange.getAccountKey());
						disableAction.addParameter("ACCOUNT_CHANGE", accountChange);
					}
					try {
					if (orchestrateFlag) {
						orchestrationEngine.orchestrate(disableAction);
					} else {
						orchList.add(disableAction);
					}
					} finally {
						ContextManager.popContext();
					}
				}

				userAccountIter = accountProfileChanges.getAccountsToEnable()
				.keySet().iterator();
				while (userAccountIter.hasNext()) {
					String userAccountKey = (String) userAccountIter.next();
					AccountChange accountChange = (AccountChange) accountProfileChanges.getAccountsToEnable().get(userAccountKey);
					ContextManager.pushContext("", ContextManager.ContextTypes.POLICY, "Access Policy");
					OrchestrationTarget target = new EntityOrchestration("Resource", userAccountKey);
					Orchestration enableAction =
						new Orchestration("ACCESS_POLICY_BASED_ENABLE", true, target);
					enableAction.setTargetUserIds(new String[] { userKey });
					enableAction.addParameter("OIU_KEY", userAccountKey);
					if (accountChange != null) {
						enableAction.addParameter("ORC_KEY",accountChange.getAccountKey());
						enableAction.addParameter("ACCOUNT_CHANGE", accountChange);
					}					
					try {
					if (orchestrateFlag) {
						orchestrationEngine.orchestrate(enableAction);
					} else {
						orchList.add(enableAction);
					}
					} finally {
						ContextManager.popContext();
					}
				}
			}

		} catch (Throwable e) {
			// The audit is closed as failed before the exception leaves the method.
			auditEngine.finishTransaction(successfullyAudited, AccessPolicyUtil.getDatabase());
			// Rethrowing the caught Throwable unchanged compiles because Java's precise rethrow
			// limits it to the checked exceptions the try block can throw.
			throw e;
		}
		// Success is recorded only after every section above has finished without throwing.
		successfullyAudited = true;
		auditEngine.finishTransaction(successfullyAudited, AccessPolicyUtil.getDatabase());
		return orchList;		
	}

	/**
	 * Joins element 1 of each pair, the object name, so {"5","AD"} and {"7","LDAP"} give
	 * "AD,LDAP".
	 */
	private static String getObjectNames(List<String[]> objects) {
		int i =0;
		String[] objectNames = new String[objects.size()];
		for(String[] objectDetails: objects){
			objectNames[i++] = objectDetails[1]; 
		}
		return getCommaSeparatedstring(objectNames);
	}	
	
	/**
	 * Selects the form's key, version, revoke and row-version columns plus one column for each
	 * child field name, filtered by both account and policy key; neither key may be null here.
	 */
	public static tcDataSet readChildFormData(String formName, String accountKey, String policyKey, tcDataSet childFormFields) throws tcDataSetException, tcDataAccessException {

		StringBuffer entitlementFieldName = new StringBuffer();		
		
		String formKeyName = getFormKeyName(formName);
		String formRowverName = getFormRowverName(formName);
		String formVersionName = getFormVersionName(formName);
		String formRevokeName = getFormRevokeName(formName);

		// Each field name is prefixed with a comma, so it can be appended straight after the
		// row-version column; this loop leaves childFormFields positioned on its last row.
		if(childFormFields.getRowCount()!=0){
			for(int i=0;i<childFormFields.getRowCount();i++){
				childFormFields.goToRow(i);
				entitlementFieldName.append(",");
				entitlementFieldName.append(childFormFields.getString("sdc_name"));
			}
		}
		
		StringBuffer query = new StringBuffer();
		query.append("SELECT ");
		query.append(formKeyName);
		query.append(", ");
		query.append(formVersionName);
		query.append(", ");
		query.append(formRevokeName);		
		query.append(", ");
		query.append(formRowverName);
		// For form "UD_X" with field "UD_X_GRP", the text becomes "SELECT UD_X_KEY, UD_X_VERSION,
		// UD_X_REVOKE, UD_X_ROWVER,UD_X_GRP FROM UD_X WHERE ORC_KEY=? AND POL_KEY=?".
		query.append(entitlementFieldName);
		query.append(" FROM ");
		query.append(formName);
		query.append(" WHERE ORC_KEY=?");
		query.append(" AND POL_KEY=?");
		PreparedStatementUtil pstmt1 = new PreparedStatementUtil();
		pstmt1.setStatement(getDatabase(), query.toString());
		pstmt1.setString(1, accountKey);
		pstmt1.setString(2, policyKey);		
		pstmt1.execute();
		return pstmt1.getDataSet();		
	}	
	
	/**
	 * Lists the field names of the given form's active version, keeping only fields whose
	 * sdc_default is 0; readChildFormData consumes this result.
	 */
	public static tcDataSet getChildFormFields(String childFormKey) throws tcDataSetException, tcDataAccessException {
		String childFormFieldNamequery = "select sdc.sdc_name from sdk, sdc where sdk.sdk_key=sdc.sdk_key  and sdk.sdk_active_version=sdc.sdc_version and sdc.sdc_default=0 and sdk.sdk_key=?";
		PreparedStatementUtil pstmt = new PreparedStatementUtil();
		pstmt.setStatement(getDatabase(), childFormFieldNamequery);
		pstmt.setString(1, childFormKey);			
		pstmt.execute();
		tcDataSet entitlementsFieldDS = pstmt.getDataSet();
		return entitlementsFieldDS;
	}
	
	/**
	 * These four helpers turn a form name into the names of its standard columns by appending the
	 * matching suffix.
	 */
	private static String getFormKeyName(String formName) {
		return formName + KEY_SUFFIX;
	}
	
	private static String getFormRowverName(String formName) {
		return formName + ROWVER_SUFFIX;
	}
	
	private static String getFormVersionName(String formName) {
		return formName + VERSION_SUFFIX;
	}	
	
	private static String getFormRevokeName(String formName) {
		return formName + ACTION_SUFFIX;
	}	
}
