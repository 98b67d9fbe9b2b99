/*
 * Serves self-service actions for users who are not logged in. These are listing and checking
 * challenge questions to reset a password, storing challenge answers, submitting self-registration
 * requests, checking whether a registration email is free, emailing forgotten user logins, and
 * listing allowed back URLs. Most work goes to platform services looked up through
 * Platform.getService and to UnauthenticatedSelfServiceHelper. Failures surface as self-service
 * exceptions carrying IAM-3040 error codes, with messages from the LRB bundle or the Logging
 * resource bundle. The two email methods share one search path: doValidateEmail, then
 * doSearchUsersWith, which builds criteria and calls doSearchForgottenUsernames.
 */
package oracle.iam.selfservice.uself.uselfmgmt.impl;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcInvalidLookupException;
import Thor.API.Exceptions.tcInvalidQuestionException;
import Thor.API.Exceptions.tcNumberOfChallengesMismatchException;
import Thor.API.Exceptions.tcUserAccountDisabledException;
import Thor.API.Exceptions.tcUserAccountInvalidException;
import Thor.API.Operations.tcUnauthenticatedOperationsIntf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.api.Constants;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.notification.api.NotificationService;
import oracle.iam.notification.exception.NotificationException;
import oracle.iam.notification.vo.NotificationEvent;
import oracle.iam.passwordmgmt.exception.InvalidPasswordException;
import oracle.iam.platform.Platform;
import oracle.iam.platform.config.DiscoveryConfig;
import oracle.iam.platform.config.SSOConfig;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.context.DuplicateContextValueException;
import oracle.iam.platform.context.NoContextException;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.utils.Configuration;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.platform.utils.OIMMessageResourcesUtil;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.api.UnauthenticatedInternalRequestService;
import oracle.iam.request.api.UnauthenticatedRequestService;
import oracle.iam.request.dataset.vo.Attribute;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.BulkBeneficiariesAddException;
import oracle.iam.request.exception.BulkEntitiesAddException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.selfservice.exception.AuthSelfServiceException;
import oracle.iam.selfservice.exception.InvalidLookupException;
import oracle.iam.selfservice.exception.InvalidQuestionException;
import oracle.iam.selfservice.exception.NumberOfChallengesMismatchException;
import oracle.iam.selfservice.exception.PasswordIncorrectException;
import oracle.iam.selfservice.exception.PasswordMismatchException;
import oracle.iam.selfservice.exception.PasswordPolicyException;
import oracle.iam.selfservice.exception.PasswordResetAttemptsExceededException;
import oracle.iam.selfservice.exception.QuestionsNotDefinedException;
import oracle.iam.selfservice.exception.UnauthenticatedSelfServiceException;
import oracle.iam.selfservice.exception.UserAccountDisabledException;
import oracle.iam.selfservice.exception.UserAccountInvalidException;
import oracle.iam.selfservice.exception.UserAccountLockedByAdminException;
import oracle.iam.selfservice.exception.UserAlreadyLoggedInException;
import oracle.iam.selfservice.uself.resources.LRB;
import oracle.iam.selfservice.uself.uselfmgmt.api.UnauthenticatedSelfService;

public class UnauthenticatedSelfServiceImpl
implements UnauthenticatedSelfService, Serializable {

    /**
     * Workflow model name passed to the pre-populate call when self-registration has to default
     * the role attribute.
     */
    private static String SELF_REGISTER_USER_MODEL_NAME = "Self-Register User";
    /**
     * These three constants are joined by createCustomResKeys into the resource key prefix used to
     * find localized challenge questions.
     */
    private static final String GLOBAL   = "global";
    private static final String CQ_LOOKUP_CODE = "Lookup.WebClient.Questions";
    private static final String DOT = ".";

    /**
     * Service handles are resolved once per instance, when it is constructed. moUserUtility backs
     * the system question lookup and non-LDAP challenge storage, and sysConf backs
     * getAllowedBackURLs.
     */
    tcUnauthenticatedOperationsIntf moUserUtility =(tcUnauthenticatedOperationsIntf)Platform.getService(
            tcUnauthenticatedOperationsIntf.class);
    EntityManager entityMgr=(EntityManager)Platform.getService(EntityManager.class);
    SystemConfigurationService sysConf=(SystemConfigurationService)Platform.getService(
            SystemConfigurationService.class);
    UserManagerInternal usrMgr=(UserManagerInternal)Platform.getService(UserManagerInternal.class);

    /**
     * Dataset reference name that is left out of the generic attribute mapping. It instead names
     * the parent attribute that holds each question and answer pair.
     */
    private static final String CHALLENGE_QUESTIONS_ANSWERS = "Challenge Questions Answers";
    /**
     * Event and template names used by createUsernameNotificationEvent for the forgotten-username
     * email.
     */
    private static final String EVENT_FORGOTTEN_USERNAME = "ForgottenUsername";
    private static final String TEMPLATE_FORGOTTEN_USERNAME_NOTIFICATION = "ForgottenUsernameNotification";


    /**
     * Returns the questions the user has saved, without answers. validateUser turns the login into
     * the user id and may throw the disabled or invalid account exceptions. The helper then
     * returns a question-to-answer map, and only its key set is copied into the array, in the
     * map's iteration order.
     */
    @Override
    public String[] getChallengeQuestions(String userName)
            throws AuthSelfServiceException, UserAccountDisabledException,
            UserAccountInvalidException{
        String challengeValues[] = null;

        ResourceBundle resourceBundle = ResourceBundle.getBundle("oracle.iam.selfservice.uself.resources.Logging");
        String id = UnauthenticatedSelfServiceHelper.validateUser(userName);

        UnauthenticatedSelfServiceHelper unauthHelper = new UnauthenticatedSelfServiceHelper();
        Map<String, Object> challQuesAnsMap = null;
        challQuesAnsMap = unauthHelper.getChallengesForUser(id);
        Set<String> challengeSet = challQuesAnsMap.keySet();
        challengeValues = challengeSet.toArray(new String[challengeSet.size()]);

        // An empty set means the user never saved questions (IAM-3040002). Otherwise the count
        // must reach the required-correct-answers property: with the property at 3, a user with 2
        // saved questions gets IAM-3040001, because resetPassword could then never count 3 correct
        // answers.
        if(challengeValues == null || challengeValues.length == 0){
            String message = resourceBundle.getString("IAM-3040002");
            AuthSelfServiceException ase = new AuthSelfServiceException(message);
            ase.setErrorCode("IAM-3040002");
            throw ase;
        }
        else{
            int mnNumQuesReqd = 0;
            // parseInt throws NumberFormatException if the property is not a plain integer, and
            // that unchecked exception is not wrapped here.
            mnNumQuesReqd = Integer.parseInt(UnauthenticatedSelfServiceHelper.getMaxNoOfCorrectAnsSystemProperty());

            if(challengeValues.length < mnNumQuesReqd){
                String message = resourceBundle.getString("IAM-3040001");
                AuthSelfServiceException ase = new AuthSelfServiceException(message);
                ase.setErrorCode("IAM-3040001");
                throw ase;
            }
        }
        return challengeValues;
    }

    /**
     * Checks account state, verifies the supplied answers against the saved ones, and counts
     * failed tries toward a lock. On success it changes the password and unlocks an account that
     * was locked. Every failure is an exception; false is returned only when initateChangePassword
     * itself reports false.
     */
    @Override
    public boolean resetPassword(String userName, Map<String, Object> quesAns,
            char[] passwd)
            throws AuthSelfServiceException, UserAccountDisabledException,
            UserAccountInvalidException, NumberOfChallengesMismatchException,
            QuestionsNotDefinedException, PasswordIncorrectException,
            PasswordMismatchException, PasswordPolicyException,
            PasswordResetAttemptsExceededException,
            UserAlreadyLoggedInException{
        // The char array is turned into a String because the helper's change-password call takes a
        // String.
        String password = new String(passwd);
        // Only the attributes the checks below need are loaded: lock state, status, reset attempt
        // counter, manual lock flag and user key.
        Set<String> attrs = new HashSet<>();
        attrs.add(UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId());
        attrs.add(UserManagerConstants.AttributeName.STATUS.getId());
        attrs.add(UserManagerConstants.AttributeName.PWD_RESET_ATTEMPTS_CTR.getId());
        attrs.add(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId());
        attrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());

        User user = UnauthenticatedSelfServiceHelper.getUserDetails(userName,attrs);
        String accountLocked = (String)user.getAttribute(UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId());
        String status = (String)user.getAttribute(UserManagerConstants.AttributeName.STATUS.getId());
        String manualLocked = (String)user.getAttribute(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId());
        Object  userPwdResetAttemptsVal = user.getAttribute(UserManagerConstants.AttributeName.PWD_RESET_ATTEMPTS_CTR.getId());
        // A missing counter is read as zero attempts; a non-numeric value would throw
        // NumberFormatException.
        int userPwdResetAttempts = 0;
        if(userPwdResetAttemptsVal != null){
            userPwdResetAttempts = Integer.parseInt(userPwdResetAttemptsVal.toString());
        }

        String entityId = user.getEntityId();
        // Answers are copied under lowercased question keys so the later lookup matches questions
        // regardless of case. Any null or empty answer aborts with IAM-3040015 before account
        // state is checked, and no attempt is counted.
        HashMap<String, Object> quesAnsMap = new HashMap<>();
        for (String question : quesAns.keySet()) {
            String ans = (String)quesAns.get(question);
            if((ans == null) || ((ans != null) && (ans.equals("")))){
                String message = LRB.DEFAULT.getString("IAM-3040015");
                Log.LOGGER.logp(Level.FINE, getClass().getName(), "resetPassword", message );
                NumberOfChallengesMismatchException e = new NumberOfChallengesMismatchException(message);
                e.setErrorCode("IAM-3040015");
                throw e;
            }
            else{
                quesAnsMap.put(question.toLowerCase(), ans);
            }
        }

        if ( UserManagerConstants.AttributeValues.USER_STATUS_DISABLED.getId().
                equalsIgnoreCase(status) ){
            String message = LRB.DEFAULT.getString("IAM-3040016");
            UserAccountDisabledException e = new UserAccountDisabledException(message);
            e.setErrorCode("IAM-3040016");
            throw e;
        }

        // A locked account is refused outright when an administrator locked it (IAM-3040022) or
        // when the attempt counter has already reached the maximum (IAM-3040017). A lock with the
        // manual flag unset and attempts below the maximum falls through, so correct answers can
        // still reset the password and unlock the account at the end.
        Integer maxPwdResetAttemps = Integer.parseInt(UnauthenticatedSelfServiceHelper.getMaxPasswordResetAttemptsSystemProperty());
        if(UserManagerConstants.AttributeValues.ACCOUNT_STATUS_LOCKED.getId().equals(accountLocked)){
            if(UserManagerConstants.AttributeValues.MANUALLY_LOCKED_YES.getId().equals(manualLocked)){
                String message = LRB.DEFAULT.getString("IAM-3040022", new Object[] {userName});
                UserAccountLockedByAdminException e = new UserAccountLockedByAdminException(message);
                e.setErrorData(new Serializable[]{userName});
                e.setErrorCode("IAM-3040022");
                throw e;
            }
            else if(userPwdResetAttempts >= maxPwdResetAttemps.intValue()){
                String message = LRB.DEFAULT.getString("IAM-3040017", new Object[] {userName});
                PasswordResetAttemptsExceededException e = new PasswordResetAttemptsExceededException(message);
                e.setErrorData(new Serializable[]{userName});
                e.setErrorCode("IAM-3040017");
                throw e;
            }
        }

        UnauthenticatedSelfServiceHelper unauthHelper = new UnauthenticatedSelfServiceHelper();
        int correctlyAnsweredQues=0;
        int numAnsReqd = Integer.parseInt(UnauthenticatedSelfServiceHelper.getMaxNoOfCorrectAnsSystemProperty());

        // Too few supplied answers fails with IAM-3040018 without touching the attempt counter.
        // Supplied questions differing only in case collapse into one key of quesAnsMap, so they
        // count once.
        if(quesAnsMap.size() < numAnsReqd){
            String message = LRB.DEFAULT.getString("IAM-3040018");
            NumberOfChallengesMismatchException e = new NumberOfChallengesMismatchException(message);
            e.setErrorCode("IAM-3040018");
            throw e;
        }

        //Get the Challenges saved for the user
        Map<String, Object> challengeQuesAns = new HashMap<>();
        challengeQuesAns = unauthHelper.getChallengesForUser(entityId);

        // Having no saved questions is reported as QuestionsNotDefinedException rather than as a
        // failed attempt.
        if(challengeQuesAns==null || (challengeQuesAns!=null && challengeQuesAns.size()==0)){
            String message = LRB.DEFAULT.getString("IAM-3040002");
            QuestionsNotDefinedException e = new QuestionsNotDefinedException(message);
            e.setErrorCode("IAM-3040002");
            throw e;
        }

        // Walks the saved questions, not the supplied ones, so extra supplied questions are
        // ignored. A saved question matches when the supplied map holds it under its lowercased
        // text and the answers are equal ignoring case: saved "Pet Name" -> "Rex" is matched by
        // supplied "pet name" -> "REX". A null saved answer compares as empty, and empty supplied
        // answers were rejected above, so such a question never matches.
        for(String ques:challengeQuesAns.keySet()){
            // a null question is treated as blank
            if(ques==null){
                ques="";
            }
            String savedAns = (String)challengeQuesAns.get(ques);
            if(savedAns == null){
                savedAns = "";
            }
            String providedAns = (String) quesAnsMap.get(ques.toLowerCase());//The keys of quesAnsMap are lowercase.
            if(providedAns != null && providedAns.equalsIgnoreCase(savedAns) ) {
                correctlyAnsweredQues++;
            }
        }
        // Too few correct answers counts as one failed attempt. With max 3 and the counter at 2
        // (2+1 >= 3), the helper locks the account and raises the counter, reported as
        // IAM-3040021, or IAM-3040020 if that update fails. With the counter at 1, the counter is
        // only incremented and IAM-3040018 is thrown, or IAM-3040019 if the increment fails.
        if(correctlyAnsweredQues == 0 || correctlyAnsweredQues < numAnsReqd){
            if((userPwdResetAttempts +1) >= maxPwdResetAttemps){
                boolean result = unauthHelper.lockUserAccountAndIncResetAttemptsCtr(entityId, userPwdResetAttempts);
                if(result)
                {
                    String message = LRB.DEFAULT.getString("IAM-3040021");
                    PasswordResetAttemptsExceededException e = new PasswordResetAttemptsExceededException(message);
                    e.setErrorCode("IAM-3040021");
                    throw e;
                }
                else
                {
                    String message = LRB.DEFAULT.getString("IAM-3040020", new Object[] {userName});
                    AuthSelfServiceException e = new AuthSelfServiceException(message);
                    e.setErrorData(new Serializable[]{userName});
                    e.setErrorCode("IAM-3040020");
                    throw e;
                }
            }else{
                boolean result = unauthHelper.incrementPasswordResetAttemptsCount(entityId, userPwdResetAttempts);
                if(!result){
                    String message = LRB.DEFAULT.getString("IAM-3040019");
                    AuthSelfServiceException e = new AuthSelfServiceException(message);
                    e.setErrorCode("IAM-3040019");
                    throw e;
                }
                else
                {
                    String message = LRB.DEFAULT.getString("IAM-3040018");
                    NumberOfChallengesMismatchException e = new NumberOfChallengesMismatchException(message);
                    e.setErrorCode("IAM-3040018");
                    throw e;
                }
            }
        }
        // A helper failure caused by InvalidPasswordException is re-thrown as
        // PasswordPolicyException, keeping message, cause, code and data. Other helper failures
        // propagate unchanged.
        boolean flag = false;
        try {
            flag = unauthHelper.initateChangePassword(entityId, password);
        }
        catch (AuthSelfServiceException e)
        {
            if(e.getCause() != null && e.getCause() instanceof InvalidPasswordException)
            {
                PasswordPolicyException exception = new PasswordPolicyException(e.getMessage(), e.getCause());
                exception.setErrorCode(e.getErrorCode());
                exception.setErrorData(e.getErrorData());
                throw exception;
            }
            throw e;
        }
        // Unlocking happens only after a successful change, and only when the lock status read at
        // the start showed the account locked.
        if(!flag){
            return false;
        }
        else{
            if(UserManagerConstants.AttributeValues.ACCOUNT_STATUS_LOCKED.getId().equals(accountLocked)){
                unauthHelper.unlockUserAccount(entityId);
            }
            return flag;
        }
    }

    /**
     * Returns the system-defined question texts from the operations interface. Both failure kinds
     * get error code IAM-3040006 but keep the original message and cause.
     */
    @Override
    public String[] getSystemChallengeQuestions()
            throws AuthSelfServiceException, InvalidLookupException{
        String questions[] = null;
        try
        {
            questions = moUserUtility.getSystemChallenges();
        }
        catch(tcAPIException e)
        {
            AuthSelfServiceException ase = new AuthSelfServiceException(e.getMessage(), e);
            ase.setErrorCode("IAM-3040006");
            throw ase;
        }
        catch(tcInvalidLookupException e)
        {
            InvalidLookupException ase = new InvalidLookupException(e.getMessage(), e);
            ase.setErrorCode("IAM-3040006");
            throw ase;
        }
        return questions;
    }

    /**
     * Maps each system question, as returned by the operations interface, to its text in the given
     * locale. The text falls back to the question itself when the locale's custom bundle has no
     * entry. Key order of the returned map does not follow the source array.
     */
    @Override
    public Map<String, String> getSystemChallengeQuestions(Locale locale)
            throws AuthSelfServiceException, InvalidLookupException {
        String[] engQues = null;
        Map<String, String> customResKeys = null;
        PropertyResourceBundle customPropertyResourceBundle = null;
        Map<String, String> localizedCQs = null;
        try {
            engQues = this.moUserUtility.getSystemChallenges(); // English questions
            customResKeys = createCustomResKeys(engQues);
            customPropertyResourceBundle = OIMMessageResourcesUtil
                    .getCustomResources(locale);
            localizedCQs = fetchLocalizedQues(customPropertyResourceBundle, customResKeys);
        }
        catch (tcAPIException e) {
            AuthSelfServiceException ase = new AuthSelfServiceException(e
                    .getMessage(), e);
            ase.setErrorCode("IAM-3040006");
            throw ase;
        }
        catch (tcInvalidLookupException e) {
            InvalidLookupException ase = new InvalidLookupException(e
                    .getMessage(), e);
            ase.setErrorCode("IAM-3040006");
            throw ase;
        }
        catch (Exception e) {
            Log.LOGGER.log(Level.SEVERE,
                    "An internal error occurred while fetching localized system challenge questions.", e);
            String message = LRB.DEFAULT.getString("IAM-3040006");
            AuthSelfServiceException ase = new AuthSelfServiceException(message,
                    e);
            ase.setErrorCode("IAM-3040006");
            throw ase;
        }
        return localizedCQs;
    }

    /**
     * Builds and submits a single SELFREGISTER request for a User entity from the caller's field
     * map and optional challenge answers, and returns the request ID from the request service. The
     * dataset for templateName supplies attribute names, types and multi-valued flags, and caller
     * fields that the mapping does not know are dropped.
     */
    @Override
    public String submitRegistrationRequest(Map<String, Object> requestDataMap,
            Map<String, Object> quesAndAnsMap, String templateName, Map<String, String> datasetAttributes)
            throws RequestServiceException,
            InvalidRequestException, InvalidRequestDataException,
            BulkBeneficiariesAddException,
            BulkEntitiesAddException,
            ValidationFailedException,
            UnauthenticatedSelfServiceException {
        String reqId = null;
        UnauthenticatedRequestService m_unauthReqService = (UnauthenticatedRequestService)Platform.getService(
                UnauthenticatedRequestService.class);
        // The dataset is fetched for the given template and the User entity type. Its attribute
        // references and attributes drive the name mapping, the type table and the multi-valued
        // flags below.
        RequestDataSet requestDataset = m_unauthReqService.getRequestDataSet(templateName, "User");

        UnauthenticatedInternalRequestService m_unauthIntReqService = (UnauthenticatedInternalRequestService)Platform.getService(UnauthenticatedInternalRequestService.class);


        List<AttributeReference> attrRefList = requestDataset.getAttributeReference();
        List<Attribute> attrList = requestDataset.getAttribute();
        Map<String, RequestEntityAttribute.TYPE> attrType =
                new HashMap<String, RequestEntityAttribute.TYPE>();
        //When no dataset attributes are given, build them from the request dataset:
        // attribute references map to their names, attributes map to themselves.
        if(null == datasetAttributes){
            datasetAttributes = new HashMap<String, String>();
            for(AttributeReference datasetAttr:attrRefList){
                // No need to add "Challenge Questions Answers" to the Map as we will handle it separately.
                if(!datasetAttr.getAttrRef().equals(CHALLENGE_QUESTIONS_ANSWERS)){
                    datasetAttributes.put(datasetAttr.getAttrRef(), datasetAttr.getName());
                }
            }
            for(Attribute attr:attrList){
                datasetAttributes.put(attr.getName(), attr.getName());
            }
        }

        // The context value marks this user creation as self-initiated. It is popped in the
        // finally block below, so a failed submission does not leave it on the context stack.
        try{
            ContextManager.pushContext();
            ContextManager.setValue("createuserinitiator", new ContextAwareString("Self"));
        } catch (NoContextException e) {
            throw new UnauthenticatedSelfServiceException(e.getMessage(), e);
        } catch (DuplicateContextValueException e) {
            throw new UnauthenticatedSelfServiceException(e.getMessage(), e);
        }
        try {
        Map<String, Boolean> mvaMap = new HashMap<String, Boolean>();
        // The enum lookup needs a capitalised type name, so a reference type such as "string"
        // becomes "String" before TYPE.valueOf. An unknown name throws IllegalArgumentException
        // and an empty type string throws from substring. Plain attribute types are looked up
        // unchanged.
        for (AttributeReference attrTypeKey : attrRefList) {
            String attrRefDataType = attrTypeKey.getType();
            String attrRefDataTypeFirstChar = attrRefDataType.substring(0, 1);
            if(!(attrRefDataTypeFirstChar.equals(attrRefDataTypeFirstChar.toUpperCase()))){
                attrRefDataType = attrRefDataTypeFirstChar.toUpperCase() + attrRefDataType.substring(1);
            }
            attrType.put(attrTypeKey.getName(),
                    RequestEntityAttribute.TYPE.valueOf(attrRefDataType));
            // Multi-valued flags come only from attribute references; names missing from mvaMap
            // are treated as single-valued below.
            mvaMap.put(attrTypeKey.getName(), attrTypeKey.isMultiValued());
        }
        for (Attribute attributeTypeKey : attrList) {
            attrType.put(attributeTypeKey.getName(),
                    RequestEntityAttribute.TYPE.valueOf((attributeTypeKey.getType())));
        }
        RequestData requestData = new RequestData();
        RequestEntity ent = new RequestEntity();
        List<RequestEntityAttribute> attrs = new ArrayList<RequestEntityAttribute>();

        RequestEntityAttribute attr = null;

        //Done to pass the key of the requestdataMap as the attribute name, if there is a difference in in name in xml,
        // where OIM Filed like UD_UD_USR_MANAGER is having a field name USR_MANAGER which is actually gettng used
        Map<String, Serializable> setRequestDataMap = populateRequestDataMap(requestDataMap, datasetAttributes);

        // Each translated key takes its type from attrType, which is null when the key has no
        // dataset type, and Utils.getRequestAttribute turns it into a request attribute. Any
        // failure there is wrapped as UnauthenticatedSelfServiceException.
        Serializable value = null;
        try{
            for(String key:setRequestDataMap.keySet()){
                value = setRequestDataMap.get(key);
                RequestEntityAttribute.TYPE type = attrType.get(key);
                attr = Utils.getRequestAttribute(key, value, type, mvaMap.get(key) == null ? false : mvaMap.get(key).booleanValue());
                attrs.add(attr);
            }
        }
        catch(Exception e){
            throw new UnauthenticatedSelfServiceException(e.getMessage(),e);
        }

        // Challenge pairs are appended as parent attributes with children, after the field
        // attributes.
        if ((null != quesAndAnsMap) && (quesAndAnsMap.size() > 0) ){
            setChallengeValuesForRequestEntity(quesAndAnsMap, attrs);
        }

        //Default the role from the pre-populate adapter when none was given.
        String roleKey = UserManagerConstants.AttributeName.EMPTYPE.getId();  //EmployeeType
        // The check reads the caller's raw map under the EMPTYPE attribute name itself.
        // Pre-population runs against the fresh RequestData, which has no target entities yet. A
        // null result leaves the role unset and is only logged.
        if(null == requestDataMap.get(roleKey) || "".equals(requestDataMap.get(roleKey))) {
            Object prepopulatedRole = m_unauthIntReqService.prePopulate(roleKey.toString(), SELF_REGISTER_USER_MODEL_NAME, requestData);
            attr = null;
            RequestEntityAttribute.TYPE type = attrType.get(roleKey);
            if(null != prepopulatedRole) {
                attr = Utils.getRequestAttribute(roleKey, (String.valueOf(prepopulatedRole)), type, mvaMap.get(roleKey) == null ? false : mvaMap.get(roleKey).booleanValue());
                attrs.add(attr);
                Log.LOGGER.logp(Level.INFO, this.getClass().getName(), "submitRegistrationRequest", "Role attribute was not available , defaulted to  : " + String.valueOf(prepopulatedRole));
            }else{
                Log.LOGGER.logp(Level.INFO, this.getClass().getName(), "submitRegistrationRequest", "Role attribute couldn't be fethced from pre-pop adapter attched.");
            }
        }

        // The entity carries every attribute built above, and the request holds exactly this one
        // entity.
        ent.setEntityData(attrs);
        ent.setRequestEntityType(OIMType.User);
        ent.setOperation("SELFREGISTER");

        List<RequestEntity> entities = new ArrayList<RequestEntity>();
        entities.add(ent);
        requestData.setTargetEntities(entities);
        reqId = m_unauthReqService.submitRequest(requestData);
        Log.LOGGER.logp(Level.INFO, this.getClass().getName(), "submitRegistrationRequest", "request ID : " + reqId);
        } finally {
            ContextManager.popContext();
        }

        return reqId;
    }

    /**
     * Keeps a caller field only when its key is a key or a value of datasetAttributes, renaming
     * keys found as keys to their mapped name. With mapping {"A"->"B"}, caller keys "A" and "B"
     * both land under "B", the one iterated last winning, and key "C" is dropped. Serializable
     * values are kept as is, other non-null values as their toString text, and nulls as null.
     */
    private Map<String, Serializable> populateRequestDataMap(Map<String, Object> requestDataMap,
            Map<String, String> datasetAttributes) {
        Map<String, Serializable> setRequestDataMap = new HashMap<String, Serializable>();
        String datasetAttribute = null;
        Object value = null;
        for (String key : requestDataMap.keySet()) {
            if (datasetAttributes.containsKey(key) || datasetAttributes.containsValue(key)) {
                datasetAttribute = datasetAttributes.containsKey(key) ? datasetAttributes.get(key) : key;

                value = requestDataMap.get(key);
                if (value instanceof Serializable) {
                    setRequestDataMap.put(datasetAttribute, (Serializable) value);
                }
                else if (requestDataMap.get(key) != null) {
                    setRequestDataMap.put(datasetAttribute, value.toString());
                }
                else {
                    setRequestDataMap.put(datasetAttribute, null);
                }
            }
        }
        return setRequestDataMap;
    }

    /**
     * Appends one parent attribute per question, each with an empty value and two children named
     * "Questions" and "Answers" holding the pair as strings. Every answer must be non-null, since
     * toString is called on it. A null or empty map adds nothing.
     */
    private void setChallengeValuesForRequestEntity(Map<String, Object> quesAndAnsMap,
            List<RequestEntityAttribute> parentAttrs) {

        if((quesAndAnsMap == null) || (quesAndAnsMap != null && quesAndAnsMap.isEmpty())){
            return;
        }

        RequestEntityAttribute parentAttr = null;
        RequestEntityAttribute childQuestionAttr = null;
        RequestEntityAttribute childAnswerAttr = null;

        for (String ques : quesAndAnsMap.keySet()) {
            List<RequestEntityAttribute> childQuestionAnswersAttrs = new ArrayList<>();
            childQuestionAttr = new RequestEntityAttribute("Questions", ques,
                    RequestEntityAttribute.TYPE.String);
            childAnswerAttr = new RequestEntityAttribute("Answers", quesAndAnsMap.get(ques).toString(),
                    RequestEntityAttribute.TYPE.String);
            childQuestionAnswersAttrs.add(childQuestionAttr);
            childQuestionAnswersAttrs.add(childAnswerAttr);

            parentAttr = new RequestEntityAttribute(CHALLENGE_QUESTIONS_ANSWERS,
                    "", RequestEntityAttribute.TYPE.String);
            parentAttr.setHasChild(true);
            parentAttr.setChildAttributes(childQuestionAnswersAttrs);
            parentAttrs.add(parentAttr);
        }
    }

    /**
     * Returns false for an empty or malformed address. With multi-tenancy on, any well-formed
     * address passes without a search. Otherwise a match returns false, while no match makes
     * doSearchForgottenUsernames throw. That exception, like any other search or configuration
     * failure, is caught below and returns true.
     */
    @Override
    public boolean validateSelfRegistrationEmail(String email, Map<String, Serializable> optionsMap) {
        try {
            doValidateEmail(email);
        } catch (Exception ex) {
            Log.LOGGER.log(Level.FINE, "validateSelfRegistrationEmail", ex);
            return false;
        }

        if (isMultiTenancyEnabled()) {
            return true;
        } else {
            try {
                SearchCriteria userStatusCriteria = null;

                ConfigManager configManager = Platform.getService(
                        ConfigManager.class);
                List<String> searchAttrs = configManager.getSearchableAttributes(
                        Constants.Entity.USER);

                // The status filter is added only when STATUS is searchable. It excludes deleted
                // users, whereas notifyForgottenUsername requires active ones instead.
                if (searchAttrs.contains(UserManagerConstants.AttributeName.STATUS.getId())) {
                    userStatusCriteria = new SearchCriteria(
                            UserManagerConstants.AttributeName.STATUS
                            .getId(),
                            UserManagerConstants.AttributeValues.USER_STATUS_DELETED
                            .getId(),
                            SearchCriteria.Operator.NOT_EQUAL);
                }

                return doSearchUsersWith(email, optionsMap, userStatusCriteria).isEmpty();
            } catch (Exception e) {
                Log.LOGGER.log(Level.WARNING, "validateSelfRegistrationEmail", e);
                return true;
            }
        }
    }

    /**
     * In multi-tenant mode the options map must name a tenant: an empty map is rejected here and
     * blank values in extractMapEntryForTenant, both as IllegalArgumentException. The result
     * always holds at least one entity, because doSearchForgottenUsernames throws on an empty
     * result.
     */
    private List<Entity> doSearchUsersWith(String email, Map<String, Serializable> optionsMap, SearchCriteria userStatusCriteria)
            throws UnauthenticatedSelfServiceException {
        Map.Entry<UserManagerConstants.AttributeName, String> tenantMapEntry = null;
        if (isMultiTenancyEnabled()) {
            if (null == optionsMap || optionsMap.isEmpty()) {
                String tenantEntryRequiredMsg = LRB.DEFAULT.getString(
                        "IAM-3040011", new Object[] {UserManagerConstants.AttributeName.TENANT_NAME.getId(),
                        UserManagerConstants.AttributeName.TENANT_ID.getId()});
                throw new IllegalArgumentException(tenantEntryRequiredMsg);
            }

            tenantMapEntry = extractMapEntryForTenant(optionsMap);
        }

        SearchCriteria searchCriteria = buildUserByEmailSearchCriteria(email, tenantMapEntry, userStatusCriteria);

        Set<String> returnAttributes = buildUserSearchReturnAttributeSet();

        List<Entity> matchedUserEntities = doSearchForgottenUsernames(searchCriteria, returnAttributes);
        if(null != matchedUserEntities) {
            Log.LOGGER.log(Level.FINE, "{0} users matched for email {1}", new Object[] { matchedUserEntities.size(), email });
        }
        return matchedUserEntities;
    }

    /**
     * Checks only presence and the "@" sign: "a@" passes while "abc" fails with IAM-3040013.
     * ValidationFailedException is thrown without being declared, so it is unchecked and
     * propagates through notifyForgottenUsername.
     */
    private void doValidateEmail(String email) {
        if (null == email || email.trim().length() == 0) {
            String emailCannotBeEmptyMsg = LRB.DEFAULT.getString("IAM-3040008");
            ValidationFailedException vfex = new ValidationFailedException(emailCannotBeEmptyMsg);
            vfex.setErrorCode("IAM-3040008");
            throw vfex;
        } else if (!email.contains("@")) {
            String emailAddressInvalidMsg = LRB.DEFAULT.getString("IAM-3040013");
            ValidationFailedException vfex = new ValidationFailedException(emailAddressInvalidMsg);
            vfex.setErrorCode("IAM-3040013");
            throw vfex;
        }
    }

    /**
     * Sends one notification listing every user login registered to the email, limited to active
     * users when status is searchable. When nothing matches, the search throws
     * UnauthenticatedSelfServiceException with IAM-3040009 and no notification is sent.
     */
    @Override
    public void notifyForgottenUsername(String email, Map<String, Serializable> optionsMap)
            throws UnauthenticatedSelfServiceException, NotificationException {
        Log.LOGGER.entering(this.getClass().getName(), "notifyForgottenUsername", new Object[] { email, optionsMap });

        doValidateEmail(email);

        SearchCriteria userStatusCriteria = null;
        // A failure reading the searchable attributes is reported with the same IAM-3040009 code
        // as a failed search.
        try {
            ConfigManager configManager = Platform.getService(ConfigManager.class);
            List<String> searchAttrs = configManager.getSearchableAttributes(Constants.Entity.USER);

            if(searchAttrs.contains(UserManagerConstants.AttributeName.STATUS.getId())) {
                userStatusCriteria = new SearchCriteria(UserManagerConstants.AttributeName.STATUS.getId(),
                        UserManagerConstants.AttributeValues.USER_STATUS_ACTIVE.getId(),
                        SearchCriteria.Operator.EQUAL);
            }
        } catch (Exception exc)  {
            Log.LOGGER.log(Level.SEVERE, "Error in configManager.getSearchableAttributes for User.", exc);
            throw new UnauthenticatedSelfServiceException(LRB.DEFAULT.getString("IAM-3040009"), "IAM-3040009", exc);
        }

        List<Entity> matchedUserEntities = doSearchUsersWith(email, optionsMap, userStatusCriteria);

        // The list has at least one element here because the search throws on an empty result.
        // Results are sorted by user login ascending, so the recipient is the matching user with
        // the lowest login. The notice goes only to that user, even when several logins share the
        // address.
        Entity anyMatchedUserEntity = matchedUserEntities.get(0);
        List<String> userLoginList = new ArrayList<String>();
        for(Entity usr : matchedUserEntities) {
            // In multi-tenant mode the listed login comes from NON_MT_USER_LOGIN, which the return
            // set includes only in that mode. A missing attribute appears as the text "null".
            String userLogin = isMultiTenancyEnabled()
                    ? String.valueOf((Object) usr.getAttribute(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId()))
                    : String.valueOf((Object) usr.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId()));
            userLoginList.add(userLogin);
        }
        NotificationEvent notificationEvent = createUsernameNotificationEvent(anyMatchedUserEntity, userLoginList);

        // Any failure obtaining the service or sending becomes NotificationException with the
        // IAM-3040010 message.
        try {
            NotificationService notificationService = Platform.getService(NotificationService.class);
            notificationService.notify(notificationEvent);

            String emailSentMsg = LRB.DEFAULT.getString("IAM-3040012");
            Log.LOGGER.log(Level.FINE, emailSentMsg, new Object[] { email });
        } catch (Exception exc) {
            String notificationErrorMessage = LRB.DEFAULT.getString("IAM-3040010");
            throw new NotificationException(notificationErrorMessage, exc);
        }

        Log.LOGGER.exiting(this.getClass().getName(), "notifyForgottenUsername", new Object[] {email, optionsMap});
    }

    /**
     * Read afresh on every call; the search, criteria, return-attribute and notification helpers
     * each call it separately rather than sharing one reading.
     */
    private boolean isMultiTenancyEnabled() {
        return OIMEnv.isMTFriendly();
    }

    /**
     * Starts from Email EQUAL email and ANDs on the tenant and status conditions. Multi-tenant
     * with a non-LDAP provider and a status filter gives ((Email = e AND tenant = t) AND status).
     * tenantMapEntry must be non-null in multi-tenant mode, which doSearchUsersWith ensures. The
     * status condition is dropped when LDAP is the data provider.
     */
    private SearchCriteria buildUserByEmailSearchCriteria(String email, Map.Entry<UserManagerConstants.AttributeName, String> tenantMapEntry, SearchCriteria userStatusCriteria)
            throws UnauthenticatedSelfServiceException {
        SearchCriteria searchCriteria = new SearchCriteria("Email",
                email, SearchCriteria.Operator.EQUAL);

        if (isMultiTenancyEnabled()) {
            UserManagerConstants.AttributeName tenantAttr = tenantMapEntry.getKey();
            String tenant = tenantMapEntry.getValue();
            SearchCriteria tenantCriteria = new SearchCriteria(tenantAttr.getId(), tenant,
                    SearchCriteria.Operator.EQUAL);

            searchCriteria = new SearchCriteria(searchCriteria, tenantCriteria, SearchCriteria.Operator.AND);
        }

        if (!OIMEnv.isLDAPDataProvider() && (userStatusCriteria != null)) {
            searchCriteria = new SearchCriteria(searchCriteria, userStatusCriteria, SearchCriteria.Operator.AND);
        }

        return searchCriteria;
    }

    /**
     * USER_LOGIN is needed for the recipient and the login list, and the tenant name for the
     * multi-tenant template parameter.
     */
    private Set<String> buildUserSearchReturnAttributeSet() {
        Set<String> returnAttributes = new HashSet<>();
        returnAttributes.add(UserManagerConstants.AttributeName.USER_KEY.getId());
        returnAttributes.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
        returnAttributes.add(UserManagerConstants.AttributeName.FIRSTNAME.getId());
        returnAttributes.add(UserManagerConstants.AttributeName.LASTNAME.getId());
        returnAttributes.add(UserManagerConstants.AttributeName.EMAIL.getId());

        if (isMultiTenancyEnabled()) {
            returnAttributes.add(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId());
            returnAttributes.add(UserManagerConstants.AttributeName.TENANT_NAME.getId());
            returnAttributes.add(UserManagerConstants.AttributeName.TENANT_ID.getId());
        }
        return returnAttributes;
    }

    /**
     * Searches User entities with range arguments 0 and 100, sorted by user login ascending. A
     * search error and an empty result both throw UnauthenticatedSelfServiceException with the
     * same IAM-3040009 message, differing only in whether a cause is attached. Callers therefore
     * never receive an empty list.
     */
    private List<Entity> doSearchForgottenUsernames(SearchCriteria searchCriteria, Set<String> returnAttributes)
            throws UnauthenticatedSelfServiceException{
        final String GENERIC_ERROR_MESSAGE = LRB.DEFAULT.getString("IAM-3040009");
        List<Entity> matchedUserEntities = null;
        try {
            final long MAX_RESULT = 100L;
            EntityManager entityManager = Platform.getService(EntityManager.class);
            matchedUserEntities = entityManager.findEntities("User", searchCriteria, returnAttributes,
                    0L, MAX_RESULT, UserManagerConstants.AttributeName.USER_LOGIN.getId(), Searchable.SortOrder.ASCENDING);
        } catch (Exception exc) {
            Log.LOGGER.log(Level.SEVERE, "Error in userManager search by email.", exc);
            throw new UnauthenticatedSelfServiceException(GENERIC_ERROR_MESSAGE,  "IAM-3040009", exc);
        }

        if (matchedUserEntities == null || matchedUserEntities.isEmpty()) {
            throw new UnauthenticatedSelfServiceException(GENERIC_ERROR_MESSAGE, "IAM-3040009");
        }

        return null == matchedUserEntities ? new ArrayList<Entity>() : matchedUserEntities;
    }

    /**
     * The recipient is identified by the USER_LOGIN of the given entity. The template gets the
     * full login list under "userLoginId" and, in multi-tenant mode, the recipient's tenant name
     * under the TENANT_NAME id. The sender is left null.
     */
    private NotificationEvent createUsernameNotificationEvent(Entity receipientUserEntity, List<String> userLoginList) {
        NotificationEvent notificationEvent = new NotificationEvent();
        notificationEvent.setEventId(EVENT_FORGOTTEN_USERNAME);
        notificationEvent.setTemplateName(TEMPLATE_FORGOTTEN_USERNAME_NOTIFICATION);

        String userIdToNotify = String.valueOf((Object) receipientUserEntity.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId()));
        notificationEvent.setUserIds(new String[] { userIdToNotify });

        HashMap<String, Object> templateParams = new HashMap<String, Object>();
        templateParams.put("userLoginId", userLoginList);

        if(isMultiTenancyEnabled()) {
            String tenantName = String.valueOf((Object) receipientUserEntity.getAttribute(UserManagerConstants.AttributeName.TENANT_NAME.getId()));
            templateParams.put(UserManagerConstants.AttributeName.TENANT_NAME.getId(), tenantName);
        }
        notificationEvent.setParams(templateParams);
        notificationEvent.setSender(null);

        return notificationEvent;
    }

    /**
     * Picks the tenant name when it is non-blank, else the tenant ID, and returns it paired with
     * the attribute that supplied it. A blank name with ID "t1" yields (TENANT_ID, "t1"). If both
     * are blank or absent it throws IllegalArgumentException with IAM-3040011. Option values must
     * be Strings, or the casts throw ClassCastException.
     */
    private Map.Entry<UserManagerConstants.AttributeName, String> extractMapEntryForTenant(Map<String, Serializable> optionsMap) {
        Map<UserManagerConstants.AttributeName, String> tenantParamsMap = null;

        String tenant = null;
        UserManagerConstants.AttributeName key = UserManagerConstants.AttributeName.TENANT_NAME;
        String tenantName = (String) optionsMap.get(key.getId());

        if (tenantName != null && !tenantName.trim().isEmpty()) {
            tenant = tenantName;
        } else {
            key = UserManagerConstants.AttributeName.TENANT_ID;
            String tenantId = (String) optionsMap.get(key.getId());
            if (tenantId != null && !tenantId.trim().isEmpty()) {
                tenant = tenantId;
            }
        }

        if (null != tenant && !tenant.trim().isEmpty()) {
            tenantParamsMap = new HashMap<>();
            tenantParamsMap.put(key, tenant);
        } else {
            String tenantEntryRequiredMsg = LRB.DEFAULT.getString("IAM-3040011",
                    new Object[] {UserManagerConstants.AttributeName.TENANT_NAME.getId(),
                    UserManagerConstants.AttributeName.TENANT_ID.getId()});
            throw new IllegalArgumentException(tenantEntryRequiredMsg);
        }

        // The one-entry map exists only to produce the returned Map.Entry.
        return tenantParamsMap.entrySet().iterator().next();
    }

    /**
     * Validates the parameters and the user first. It then stores answers through the helper when
     * LDAP is the data provider, or otherwise through the operations interface together with the
     * user's password. The password is used only in the non-LDAP branch.
     */
    @Override
    public void setChallengeValues(String userLogin, char[] password,
            Map<String, Object> challengeParams)
            throws UserAccountDisabledException, UserAccountInvalidException,
            UnauthenticatedSelfServiceException,
            NumberOfChallengesMismatchException, InvalidQuestionException
    {
        try{
            UnauthenticatedSelfServiceHelper.validateChallengeParams(challengeParams);
            String userKey = UnauthenticatedSelfServiceHelper.validateUser(userLogin);
            if(Utils.isLDAPDataProvider()){
                UnauthenticatedSelfServiceHelper.setChallengeValuesInLDAP(challengeParams, userKey);
            }
            else{
                moUserUtility.setChallengeValuesForUser(userLogin, new String(password), challengeParams);
            }
        }
        catch(UserAccountInvalidException e)
        {
            throw e;
        }
        catch(UserAccountDisabledException e)
        {
            throw e;
        }
        catch(NumberOfChallengesMismatchException e)
        {
            throw e;
        }
        catch(InvalidQuestionException e)
        {
            throw e;
        }
        catch(tcNumberOfChallengesMismatchException e){
            NumberOfChallengesMismatchException nce = new NumberOfChallengesMismatchException(e.getMessage(), e.getCause());
            nce.setErrorCode("IAM-3040018");
            throw nce;
        }
        catch(tcInvalidQuestionException e){
            throw new InvalidQuestionException(e.getMessage(), e.getCause());
        }
        catch(tcUserAccountInvalidException e){
            UserAccountInvalidException exception = new UserAccountInvalidException(e.getMessage(), e.getCause());
            exception.setErrorCode("IAM-3040005");
            throw exception;
        }
        catch(tcUserAccountDisabledException e){
            LRB.DEFAULT.getString("IAM-3040016");
            UserAccountDisabledException uae = new UserAccountDisabledException(e.getMessage(), e.getCause());
            uae.setErrorCode("IAM-3040016");
            throw uae;
        }
        catch(Exception e){
            throw new  UnauthenticatedSelfServiceException(e.getMessage(), "IAM-3040002", e);
        }
    }

    /**
     * Builds one resource key per question: "Pet name" becomes
     * "global.Lookup.WebClient.Questions.Pet~name". Every space in the whole key becomes "~", and
     * the map is keyed by the original question text.
     */
    private Map<String, String> createCustomResKeys(String[] engQues) {
        Map<String, String> customKeys = new HashMap<>();
        String cusResKey = null;
        for (String str : engQues) {
            cusResKey = GLOBAL + DOT + CQ_LOOKUP_CODE + DOT + str;
            cusResKey = cusResKey.replace(" ", "~");
            customKeys.put(str, cusResKey);
        }
        return customKeys;
    }

    /**
     * A missing bundle entry is logged and the question maps to itself. The continue skips the put
     * below, so a value left over from an earlier question is never reused.
     */
    private Map<String, String> fetchLocalizedQues(
            PropertyResourceBundle customPropertyResourceBundle, Map<String, String> customResKeys) {
        Map<String, String> localizedCQs = new HashMap<>();
        String value = null;

        for (String key : customResKeys.keySet()) {
            try{
                value = customPropertyResourceBundle.getString(customResKeys.get(key));
            }
            catch(MissingResourceException mre){
                Log.LOGGER.log(Level.INFO, "Localized challenge question not found for " + key);
                localizedCQs.put(key, key);
                continue;
            }
            localizedCQs.put(key, value);
        }
        return localizedCQs;
    }

    /**
     * Combines the comma-separated XL.AllowedBackURLs system property with the front-end URL from
     * discovery configuration and the SSO endpoint URL. A failed property read is logged and
     * treated as an empty list. Duplicates are not removed.
     */
    @Override
    public List<String> getAllowedBackURLs() {
        Configuration config = Platform.getConfiguration();
        SSOConfig ssoConfig = config.getSSOConfig();
        DiscoveryConfig discovery = config.getDiscoveryConfig();
        String oimFrontEndURL = discovery.getOimFrontEndURL();
        String oamEndPtURL = ssoConfig.getTapEndpointUrl();
        String propValue = "";
        try {
            SystemProperty prop = this.sysConf
                    .getSystemPropertiesForUnauthenticatedUsers("XL.AllowedBackURLs");
            if (prop != null)
                propValue = prop.getPtyValue();
            Log.LOGGER.log(Level.INFO, "Allowed backURL from the system-properties " + propValue);
        } catch (Exception e) {
            Log.LOGGER.log(Level.SEVERE, "IAM-1070030", e);
        }
        List<String> urlList = parseCommaSeparatedList(propValue);
        if (oimFrontEndURL != null) {
            Log.LOGGER.log(Level.INFO, "The OIM front end URL for the allowed backURL " + oimFrontEndURL);
            urlList.add(oimFrontEndURL);
        }
        if (oamEndPtURL != null) {
            // The endpoint URL is left out when it equals the literal value compared here.
            if(!oamEndPtURL.equals("@tapEndpointUrl")){
                Log.LOGGER.log(Level.INFO, "The OAM end point URL for the allowed backURL " + oamEndPtURL);
                urlList.add(oamEndPtURL);
            }
        }
        return urlList;
    }

    /**
     * StringTokenizer skips empty fields, so "a, b,,c " gives ["a", "b", "c"], while a field of
     * only spaces, as in "a, ,b", becomes an empty string after trim. Null or empty input yields
     * an empty, modifiable list that getAllowedBackURLs then appends to.
     */
    private List<String> parseCommaSeparatedList(String namesCommaSeparated) {
        List<String> nameList = new ArrayList<>();
        if (namesCommaSeparated != null && !namesCommaSeparated.isEmpty()) {
            StringTokenizer st = new StringTokenizer(namesCommaSeparated, ",");
            String name;
            for (; st.hasMoreTokens(); nameList.add(name.trim()))
                name = st.nextToken();
        }
        return nameList;
    }

}
