package oracle.iam.selfservice.uself.uselfmgmt.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRetrieveChallengeResponseResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSetChallengeResponseResult;
import oracle.iam.platform.entitymgr.spi.entity.RetrieveChallengeResponse;
import oracle.iam.platform.entitymgr.spi.entity.SetChallengeResponse;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.selfservice.exception.AuthSelfServiceException;
import oracle.iam.selfservice.exception.DuplicateResponseException;
import oracle.iam.selfservice.exception.InvalidLookupException;
import oracle.iam.selfservice.exception.InvalidQuestionException;
import oracle.iam.selfservice.exception.NumberOfChallengesMismatchException;
import oracle.iam.selfservice.exception.ResponseTooShortException;
import oracle.iam.selfservice.exception.UserAccountDisabledException;
import oracle.iam.selfservice.exception.UserAccountInvalidException;
import oracle.iam.selfservice.uself.resources.LRB;
import oracle.iam.selfservice.uself.uselfmgmt.api.UnauthenticatedSelfService;
import oracle.iam.selfservice.utils.Constants;

public class UnauthenticatedSelfServiceHelper {
   

    /**
     * These getters return the raw property string from the view for unauthenticated users.
     * Parsing and defaults are left to callers.
     */
    public static String getMaxLoginAttemptsSystemProperty() throws AuthSelfServiceException {

        return getSystemPropertyValue(Constants.SecurityOptionsSystemProperties.MAX_LOGIN_ATTEMPTS.getId());
    }

    public static String getMaxPasswordResetAttemptsSystemProperty() throws AuthSelfServiceException {

        return getSystemPropertyValue(Constants.SecurityOptionsSystemProperties.MAX_PWD_RESET_ATTEMPTS.getId());
    }


    public static String getMaxNoOfCorrectAnsSystemProperty()  throws AuthSelfServiceException {

        return getSystemPropertyValue(Constants.SecurityOptionsSystemProperties.NO_OF_CORRECT_ANS.getId());
    }


    public static String getMinNoOfQuesSystemProperty()  throws AuthSelfServiceException {

        return getSystemPropertyValue(Constants.SecurityOptionsSystemProperties.NO_OF_QUES.getId());
    }
    
    public static String getEmailUniqueCheckProperty()  throws AuthSelfServiceException {

        return getSystemPropertyValue(Constants.SecurityOptionsSystemProperties.EMAIL_UNIQUE_CHECK.getId());

    }


    public static User getUserDetails(String userName ,Set<String> attrs) throws UserAccountInvalidException {
        User user = null;
        List<Identity> users = null;
        try {
            // The login is uppercased before the EQUAL search, so the lookup relies on logins
            // matching in upper case.
            SearchCriteria criteria = new SearchCriteria(UserManagerConstants.AttributeName.USER_LOGIN.getId(),
                                                         userName.toUpperCase(),
                                                         SearchCriteria.Operator.EQUAL);

            // With an LDAP data provider the search uses only the login. Otherwise users whose
            // status is Deleted are excluded, so a deleted account sharing the login is not
            // returned.
            if(Utils.isLDAPDataProvider()){
            	users = UserMgrUtil.findUsers(criteria, attrs);
            }
            else{
                SearchCriteria deletedUsersCriteria = new SearchCriteria(UserManagerConstants.AttributeName.STATUS.getId(), 
					   UserManagerConstants.AttributeValues.USER_STATUS_DELETED.getId(), 
					   SearchCriteria.Operator.NOT_EQUAL);
                SearchCriteria criteriaComplete = 
		            new SearchCriteria (criteria, deletedUsersCriteria, SearchCriteria.Operator.AND);
                users = UserMgrUtil.findUsers(criteriaComplete, attrs);            
            }   
        } catch (UserSearchException e) {

            String message = LRB.DEFAULT.getString("IAM-3040005");
            UserAccountInvalidException exception =
                constructUserAccountInvalidException(message, "IAM-3040005", null);

            throw exception;
        }
        // A null result, an empty result and a failed search all give the same IAM-3040005, so
        // callers cannot tell them apart.
        if (users == null) {

            String message = LRB.DEFAULT.getString("IAM-3040005");
            UserAccountInvalidException exception =
                constructUserAccountInvalidException(message, "IAM-3040005", null);

            throw exception;
        }
        // More than one match is reported with IAM-3040014, and the login is carried as error
        // data.
        if (users.size() > 1) {

            String message = LRB.DEFAULT.getString("IAM-3040014", new String[] { userName });
            UserAccountInvalidException exception =
                constructUserAccountInvalidException(message, "IAM-3040014", new Serializable[] { userName
                    });

            throw exception;
        }
        if (users.size() == 0) {

            String message = LRB.DEFAULT.getString("IAM-3040005");
            UserAccountInvalidException exception =
                constructUserAccountInvalidException(message, "IAM-3040005", null);

            throw exception;
        }
        // Exactly one match remains at this point.
        user = (User)users.get(0);
        return user;
    }

    /**
     * Increments the password reset attempts counter of the specified user.
     *
     * Returns true if password reset attempts counter is successfully
     *             incremented, otherwise returns false
     *
     * @param entityId
     * @param currentPasswordResetAttemptsCount
     */
    boolean incrementPasswordResetAttemptsCount(String entityId, long currentPasswordResetAttemptsCount) {


 // The written value is derived from the count passed in, not re-read from the user. A caller
 // passing 2 stores 3. Any exception, including a failed service lookup, yields false instead of
 // propagating.
 boolean retVal = false;
       
        try {
            OrchestrationEngine orchestrationEngine =
                (OrchestrationEngine)Platform.getService(OrchestrationEngine.class);
            OrchestrationTarget target = new EntityOrchestration("User", entityId);
            //perform update
            Orchestration orchChange =
                new Orchestration(UserManagerConstants.Operations.MODIFY.toString(),
                                  true, target);
            orchChange.addParameter(UserManagerConstants.AttributeName.PWD_RESET_ATTEMPTS_CTR.getId(),
                                    currentPasswordResetAttemptsCount + 1);
            orchChange.setTargetUserIds(new String[] { entityId });
            OrchestrationResult result = orchestrationEngine.orchestrate(orchChange);

            // Only FAILED counts as failure; every other process status is reported as success.
            if (result.getProcessStatus() == OrchestrationEngine.ProcessStatus.FAILED) {
                retVal = false;
            } else {
                retVal = true;
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;

    }

    /**
     *
     * Locks the user account specified by Entity Id and increments its
     * password reset attempts counter.
     *
     * @param entityId   - Entity id
     *
     * @return  true, if this operation to lock user account was successful
     *          otherwise returns false
     */
    boolean lockUserAccountAndIncResetAttemptsCtr(String entityId, long currentPasswordResetAttemptsCount) {

        boolean retVal = false;
        
        try {
            OrchestrationEngine orchestrationEngine =
                (OrchestrationEngine)Platform.getService(OrchestrationEngine.class);
            OrchestrationTarget target = new EntityOrchestration("User", entityId);
            //perform update
            Orchestration orchChange =
                new Orchestration(UserManagerConstants.Operations.LOCK.toString(), true,
                                  target);
            // The LOCK status and the incremented counter travel in one orchestration. For
            // example, a count of 4 passed in is written as 5 together with the locked status.
            orchChange.addParameter(UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId(),
                                    UserManagerConstants.AttributeValues.ACCOUNT_STATUS_LOCKED.getId());
            orchChange.addParameter(UserManagerConstants.AttributeName.PWD_RESET_ATTEMPTS_CTR.getId(),
                    currentPasswordResetAttemptsCount + 1);
            orchChange.setTargetUserIds(new String[] { entityId });
            OrchestrationResult result = orchestrationEngine.orchestrate(orchChange);

            if (result.getProcessStatus() == OrchestrationEngine.ProcessStatus.FAILED) {
                retVal = false;
            } else {
                retVal = true;
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    /**
     * Un-locks the user account specified by Entity Id.
     *
     * @return  true, if the unlock operation was successful
     *          otherwise returns false
     */
    boolean unlockUserAccount(String entityId) {


        boolean retVal = false;
        
        try {
            OrchestrationEngine orchestrationEngine =
                (OrchestrationEngine)Platform.getService(OrchestrationEngine.class);
            OrchestrationTarget target = new EntityOrchestration("User", entityId);
            //perform update
            Orchestration orchChange =
                new Orchestration(UserManagerConstants.Operations.UNLOCK.toString(), true,
                                  target);
            // Unlocking does not touch the reset-attempts or login-attempts counters.
            orchChange.addParameter(UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId(),
                                    UserManagerConstants.AttributeValues.ACCOUNT_STATUS_UNLOCKED.getId());
            orchChange.setTargetUserIds(new String[] { entityId });
            OrchestrationResult result = orchestrationEngine.orchestrate(orchChange);
            if (result.getProcessStatus() == OrchestrationEngine.ProcessStatus.FAILED) {
                retVal = false;
            } else {
                retVal = true;
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;


    }

    /**
     * Changes the password of the specified user.
     *
     * @param entityId    - Entity id
     * @param password    - new password
     *
     * @return true, - If the change password is successful
     *         false - otherwise
     * @throws AuthSelfServiceException
     */
    boolean initateChangePassword(String entityId, String password) throws AuthSelfServiceException {


        boolean retVal = false;
        boolean contextPushed = false;
        try {
            // The caller's user is read before the context is pushed. Only an anonymous caller
            // gets the "USelf" initiator marker, and it is set in the pushed context.
            String loggedUser = ContextManager.getOIMUser();
            String encryptpassword=null;
            ContextManager.pushContext();
            contextPushed = true;
            if (loggedUser.equalsIgnoreCase(ContextManager.ANONYMOUSUSER) ) {
                ContextManager.setValue("passwordchangeinitiator", new ContextAwareString("USelf"));
            }
           OrchestrationEngine orchestrationEngine =
                (OrchestrationEngine)Platform.getService(OrchestrationEngine.class);
            OrchestrationTarget target = new EntityOrchestration("User", entityId);
            //perform update
            Orchestration orchChange =
                new Orchestration(UserManagerConstants.Operations.CHANGE_PASSWORD.toString(), true,
                                  target);
            // The password is passed to the orchestration in encrypted form.
            if (null != password) {
            try {
                encryptpassword = CryptoUtil.getEncryptedPassword(password.toCharArray(), null);
            } catch (CryptoException e) {
                // An encryption failure is logged and reported as false instead of being thrown as
                // IAM-3040027.
                UnauthenticatedSelfServiceLogger.LOGGER.logp(Level.WARNING, getClass().getName(), 
                        "initateChangePassword",LRB.DEFAULT.getString("IAM-3040023"));
                return false;
            }
            }
            orchChange.addParameter(UserManagerConstants.AttributeName.PASSWORD.getId(), encryptpassword);
            // A successful change also resets both the reset-attempts and login-attempts counters
            // to 0 in the same orchestration.
            orchChange.addParameter(UserManagerConstants.AttributeName.PWD_RESET_ATTEMPTS_CTR.getId(), 0);
            orchChange.addParameter(UserManagerConstants.AttributeName.LOGIN_ATTEMPTS_CTR.getId(), 0);
            orchChange.setTargetUserIds(new String[] { entityId });
            OrchestrationResult result = orchestrationEngine.orchestrate(orchChange);
            if (result.getProcessStatus() == OrchestrationEngine.ProcessStatus.FAILED) {
                retVal = false;
            } else {
                retVal = true;
            }

        } catch (Exception e) {

            // Any other failure is rethrown with IAM-3040027. It carries the message and the cause
            // of the caught exception, not the exception itself.
            AuthSelfServiceException ase =
                new AuthSelfServiceException(e.getMessage(), e.getCause());
            ase.setErrorCode("IAM-3040027");
            throw ase;

        } finally {
            if (contextPushed) {
                ContextManager.popContext();
            }
        }
        return (retVal);

    }

    Map<String, Object> getChallengesForUser(String entityId) throws AuthSelfServiceException {
        // The challenge questions are retrieved through the RetrieveChallengeResponse
        // capability of the User entity

        EntityManager entityMgr = (EntityManager)Platform.getService(EntityManager.class);
        RetrieveChallengeResponse challResp;

        // Failure to obtain the capability, for any reason, becomes IAM-3040006 with the original
        // exception as cause.
        try {
            challResp =
                    (RetrieveChallengeResponse)entityMgr.getEntityCapability("User", RetrieveChallengeResponse.class);
        } catch (Exception e) {

            String message = LRB.DEFAULT.getString("IAM-3040006");

            AuthSelfServiceException ase = null;


            ase = new AuthSelfServiceException(message, e);


            ase.setErrorCode("IAM-3040006");
            throw ase;
        }
        DataProviderRetrieveChallengeResponseResult challQuesAns =
            challResp.getChallengeValuesForUser(entityId);
        if (challQuesAns == null) {
            AuthSelfServiceException ase =
                new AuthSelfServiceException(LRB.DEFAULT.getString("IAM-3040006"));
            ase.setErrorCode("IAM-3040006");
            throw ase;
        }

        // A FAILURE result is turned into IAM-3040006 carrying the provider's error text and
        // cause.
        if ((challQuesAns != null) && (challQuesAns.getStatus() ==
                                       DataProviderResult.Status.FAILURE)) {

            AuthSelfServiceException ase =
                new AuthSelfServiceException(challQuesAns.getError(), challQuesAns.getCause());
            ase.setErrorCode("IAM-3040006");
            throw ase;
        }
        return challQuesAns.getChallengeQuesAnsMap();


    }

    /**
     * Only SystemConfigurationServiceException is translated, into IAM-3040004 with the property
     * name as error data. The value is returned as the raw string.
     */
    private static String getSystemPropertyValue(String propertyName) throws AuthSelfServiceException {

        SystemConfigurationService sysConfSvc =
            (SystemConfigurationService)Platform.getService(SystemConfigurationService.class);
        SystemProperty systemProp = null;
        String propertyValue = null;
        try {
            systemProp =
                    sysConfSvc.getSystemPropertiesForUnauthenticatedUsers(propertyName);
            propertyValue = systemProp.getPtyValue();
        } catch (SystemConfigurationServiceException e) {

            String message = LRB.DEFAULT.getString("IAM-3040004", new Object[] { propertyName });
            AuthSelfServiceException ase = new AuthSelfServiceException(message);
            ase.setErrorData(new Serializable[] { propertyName });
            ase.setErrorCode("IAM-3040004");
            throw ase;
        }

        return propertyValue;


    }

    /**
     * Method that checks whether challenge question answers set by the user specified is as per the
     * challenge question answer policy and throws challenge question answer policy validation exception,
     * if they not in accordance with the challenge question answer policy.
     *
     * Validates the challenge question answers as per the system properties
     *
     * @param quesAnsMap - Data structure that contain a set challenge questions
     *                     corresponding answers
     * @throws NumberOfChallengesMismatchException - thrown to indicate that the number of challenges set by the user
     *                                              is less than the number of challenges that needs to set
     *                                              as per the system properties settings.
     * @throws InvalidQuestionException - thrown to indicate that a challenge question provided by the user
     *                                    is not a predefined question when the system property
     *                                    "Predefined Questions" is set to true.
     * @throws ResponseTooShortException - thrown to indicate that a response provided for a challenge question
     *                                     is shorter than what's allowed as per the system property settings
     * @throws DuplicateResponseException - thrown to indicate that responses for the challenge questions
     *                                      are not unique fails the uniqueness criteria defined by system property settings
     * @throws InvalidLookupException - thrown to indicate that a value selected by the user for a challenge question
     *                                  is invalid
     * @throws AuthSelfServiceException - thrown to indicate that an unexpected error has occurred.
     */
    public static void validateChallengeParams(Map<String, Object> quesAnsMap) throws NumberOfChallengesMismatchException,
                                                                                                          InvalidQuestionException,
                                                                                                          ResponseTooShortException,
                                                                                                          DuplicateResponseException,
                                                                                                          InvalidLookupException,
                                                                                                          AuthSelfServiceException {

        // First get the system properties set by administrator
        

        int mnNumQuesReqd = 0, minLengthForResponse = 0;
        boolean dupRespAllowed = false, useDefinedQues = false;


        // Any failure while reading or parsing the four properties is logged and rethrown as
        // AuthSelfServiceException.
        try {

            mnNumQuesReqd =
                    Integer.parseInt(getSystemPropertyValue(Constants.SecurityOptionsSystemProperties.NO_OF_QUES.getId()));
            minLengthForResponse =
                    Integer.parseInt(getSystemPropertyValue(Constants.SecurityOptionsSystemProperties.MIN_ANSWER_LENGTH.getId()));
            dupRespAllowed =
                    Boolean.parseBoolean(getSystemPropertyValue(Constants.SecurityOptionsSystemProperties.DUP_ANSERS_ALLOWED.getId()));
            useDefinedQues =
                    Boolean.parseBoolean(getSystemPropertyValue(Constants.SecurityOptionsSystemProperties.USE_DEFINED_QUES.getId()));
        } catch (Exception e) {
            UnauthenticatedSelfServiceLogger.LOGGER.logp(Level.SEVERE, "SelfServiceUtils", "validateUserProvidedChallengeQuesAns",
                                                         e.getMessage());
            throw new AuthSelfServiceException(e.getMessage(), e);
        }
        // Validate as per the system properties

        List answers = new ArrayList();
        // Only the answers are counted and checked here; the map keys are the questions.
        answers.addAll(quesAnsMap.values());

        // Below "if" block makes sure that the number of challenges set by the user is at least
        // the number of challenges that needs to be set as per the system property

        int answersSize = answers.size();
        // For example, with 3 required and 2 answers given, IAM-3040001 is thrown with 3 as error
        // data.
        if (answers.size() < mnNumQuesReqd) {
            UnauthenticatedSelfServiceLogger.LOGGER.logp(Level.SEVERE, "SelfServiceUtils", "validateUserProvidedChallengeQuesAns", "IAM-3040000",
                                                         new Object[] { mnNumQuesReqd });
            NumberOfChallengesMismatchException e =
                new NumberOfChallengesMismatchException(LRB.DEFAULT.getString("IAM-3040001", new Object[] {
                                                                   mnNumQuesReqd }));
            e.setErrorData(new Serializable[] { mnNumQuesReqd });
            e.setErrorCode("IAM-3040001");
            throw e;
        }

        // A null answer is rejected as too short. Non-string answers are measured by their
        // toString length, so a required length of 4 rejects "abc".
        for (int i = 0; i < answers.size(); i++) {
            String ans = (answers.get(i) == null) ? null : answers.get(i).toString();

            // Below "if" block makes sure that the each response length in number of characters matches the
            // criteria of minimum response length specified by the system property "Minimum Answer Length"

            if ((ans == null) || (ans.length() < minLengthForResponse)) {

                ResponseTooShortException e =
                    new ResponseTooShortException(LRB.DEFAULT.getString("IAM-3040025", new Object[] {
                                                                            minLengthForResponse
                        }));
                e.setErrorData(new Serializable[] { minLengthForResponse });
                e.setErrorCode("IAM-3040025");
                throw e;

            }
        }

        // Below "if" block makes sure that each response is unique when the system property
        // "Allow Duplicate Answers" is set to false

        if (!dupRespAllowed){

            // Answers are compared pairwise after trimming, and the comparison is case-sensitive.
            // "Pet " and "Pet" count as duplicates; "pet" and "Pet" do not. Nulls were already
            // rejected above, so toString cannot see null here.
            for (int i = 0; i < answers.size() - 1; i++) {
                String ans = answers.get(i).toString();
                for (int k = i + 1; k < answers.size(); k++) {
                    String nextAns = answers.get(k).toString();
                    if (ans.trim().equals(nextAns.trim())) {
                        DuplicateResponseException e = new DuplicateResponseException(LRB.DEFAULT.getString("IAM-3040024"));
                        e.setErrorCode("IAM-3040024");
                        throw e;
                    }
                }
            }
        }

        // Check to make sure below validation when the system property "Pre Defined Questions"
        // set to true (value = "true")
        if (useDefinedQues == true) {

            // Below "if" block makes sure the questions provided by the user are
            // indeed predefined questions


            UnauthenticatedSelfService unAuthSelf =
                (UnauthenticatedSelfService)Platform.getService(UnauthenticatedSelfService.class);
            String[] sysDefQues = unAuthSelf.getSystemChallengeQuestions();
            String[] userProvidedQues =
                quesAnsMap.keySet().toArray(new String[quesAnsMap.keySet().size()]);
            // Every user question must equal one of the system questions exactly. Unused system
            // questions are allowed, and an empty map passes this check.
            if (!(Arrays.asList(sysDefQues).containsAll(Arrays.asList(userProvidedQues)))) {

                InvalidQuestionException e =
                    new InvalidQuestionException(LRB.DEFAULT.getString("IAM-3040026"));
                e.setErrorCode("IAM-3040026");
                throw e;

            }
        }


    }


    /**
     * Validates whether user exists and not disabled
     *
     * @param userLogin
     * @throws UserAccountInvalidException - If target user is invalid
     * @throws UserAccountDisabledException - If target user is disabled
     */
 public static String validateUser(String userLogin) throws UserAccountInvalidException,
                                                            UserAccountDisabledException {

     // Only the key and status are fetched, because nothing else is read from the user below.
     Set<String> retAttrs = new HashSet<String>();
     retAttrs.add("usr_key");
     retAttrs.add("Status");
     User user = UnauthenticatedSelfServiceHelper.getUserDetails(userLogin,retAttrs);
     // Any status other than exactly "Active" is reported as disabled with IAM-3040016.
     if (!user.getStatus().equals("Active")) {
       String message = LRB.DEFAULT.getString("IAM-3040016");
       UserAccountDisabledException uade = new UserAccountDisabledException(message);
       uade.setErrorCode("IAM-3040016");
       throw uade;
     }
     // The returned entity id is the key used by the orchestration and challenge methods.
     return user.getEntityId();
   }

    /**
     * Capability lookup failures are rewrapped as plain Exception. A FAILURE result is thrown with
     * the provider's error, and a null result is treated as success.
     */
    public static void setChallengeValuesInLDAP(Map<String, Object> challengeParams,
                                                          String userKey) throws Exception {

        // The challenge questions and answers are set through the SetChallengeResponse
        // capability of the User entity

        EntityManager entityMgr = (EntityManager)Platform.getService(EntityManager.class);
        SetChallengeResponse cResp;
        try {
            cResp =
                    (SetChallengeResponse)entityMgr.getEntityCapability("User", SetChallengeResponse.class);
        } catch (NoSuchEntityException e) {
            throw new Exception(e.getMessage(), e);
        } catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) {
            throw new Exception(e.getMessage(), e);
        }

        DataProviderSetChallengeResponseResult cRespResult =
                cResp.setChallengeValues(userKey, challengeParams);
        if ((cRespResult != null) && (cRespResult.getStatus() ==
                                      DataProviderResult.Status.FAILURE)) {

            throw new Exception(cRespResult.getError(), cRespResult.getCause());
        }

    }


    /*
     * This function will construct the UserAccountInvalidException object
     * setting the error code, error message and error data (optional).
     */
    private static UserAccountInvalidException constructUserAccountInvalidException(String message,
                                                                                    String errorCode,
                                                                                    Serializable[] errorData) {
        // A null error code or null error data leaves that field unset on the exception.
        UserAccountInvalidException exception = new UserAccountInvalidException(message);
        if (errorData != null) {
            exception.setErrorData(errorData);
        }
        if (errorCode != null) {
            exception.setErrorCode(errorCode);
        }
        return exception;
    }
}
