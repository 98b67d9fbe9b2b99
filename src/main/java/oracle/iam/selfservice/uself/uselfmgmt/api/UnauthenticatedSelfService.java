package oracle.iam.selfservice.uself.uselfmgmt.api;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.iam.notification.exception.NotificationException;
import oracle.iam.platform.annotations.Service;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.request.exception.BulkBeneficiariesAddException;
import oracle.iam.request.exception.BulkEntitiesAddException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.RequestServiceException;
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
import oracle.iam.selfservice.exception.UserAlreadyLoggedInException;

/**
 * The interface provides public methods to access the service functions.
 * 
 */
@Service(unauthenticated=true)
public interface UnauthenticatedSelfService 
{
		
	/**
	 * Gets the list of challenge questions for the input login name.
	 *
	 * @param loginName User loginId
 	 * @return List of challenge questions for user.
 	 * @throws AuthSelfServiceException
 	 * @throws UserAccountDisabledException
 	 * @throws UserAccountInvalidException
	 */
	public String[] getChallengeQuestions(String loginName)
			throws AuthSelfServiceException, UserAccountDisabledException, UserAccountInvalidException;

	/**
	 * Reset the password for the input user identified by the login name,
	 * after validating the challenge values.
	 *
	 * @param loginName User loginId
	 * @param quesAnsMapParam Map containing the question answer key-value pairs
	 * @param newPassword New password for user
	 * @return true If the password was reset successfully
	 * @throws AuthSelfServiceException
	 * @throws UserAccountDisabledException
 	 * @throws UserAccountInvalidException
 	 * @throws NumberOfChallengesMismatchException
 	 * @throws QuestionsNotDefinedException
 	 * @throws PasswordIncorrectException
 	 * @throws PasswordMismatchException
 	 * @throws PasswordPolicyException
 	 * @throws PasswordResetAttemptsExceededException
 	 * @throws UserAlreadyLoggedInException
	 */
	public boolean resetPassword(String loginName, Map<String, Object> quesAnsMapParam, char[] newPassword)
			throws AuthSelfServiceException, UserAccountDisabledException, UserAccountInvalidException,
					NumberOfChallengesMismatchException, QuestionsNotDefinedException, PasswordIncorrectException,
					PasswordMismatchException, PasswordPolicyException, PasswordResetAttemptsExceededException, UserAlreadyLoggedInException;


	/** Gets the set of system challenge questions, in the default locale.
	 *
	 * @return The array of system challenge questions, in the default locale.
	 * @throws AuthSelfServiceException
	 * @throws InvalidLookupException
	 */
	public String[] getSystemChallengeQuestions()
			throws AuthSelfServiceException, InvalidLookupException;

	/** Gets the set of system challenge questions, in specified locale.
	 *  
	 * @param localeParam Locale for the challenge questions.
	 * @return Map containing ID and its associated text.
 	 * @throws AuthSelfServiceException
	 * @throws InvalidLookupException
	 */
	public Map<String, String> getSystemChallengeQuestions(Locale localeParam)
			throws AuthSelfServiceException, InvalidLookupException;

	/**
	 *  
	 * Accepts the user attributes and challenge questions as parameters from the self registration screen and
	 * submits a create user request. It returns the request Id
	 * as registration tracking number.
	 *
	 * @param userProfile Map containing user entity attributes collected on the self registration screen.
	 * @param userQuestions Map containing user challenge question & answer pairs on self registration screen.
	 * @param preApprovalData An arbitrary string capturing additional information for the request.
	 * @param additionalParams Additional parameters in which targetOu is passed for indicating the user target OU.
	 * @return request Id
	 * @throws RequestServiceException
	 * @throws InvalidRequestException
     * @throws InvalidRequestDataException
     * @throws BulkBeneficiariesAddException
	 * @throws BulkEntitiesAddException
	 * @throws ValidationFailedException
	 * @throws UnauthenticatedSelfServiceException
	 */
	public String submitRegistrationRequest(Map<String, Object> userProfile, Map<String, Object> userQuestions, String preApprovalData, Map<String, String> additionalParams)
			throws RequestServiceException, InvalidRequestException, InvalidRequestDataException,
			BulkBeneficiariesAddException, BulkEntitiesAddException, ValidationFailedException, UnauthenticatedSelfServiceException;

	/**
	 * Set the password challenge questions for the input user identified by the login name.
	 *
	 * @param loginName  User loginId
	 * @param password Password input used for the authentication.
	 * @param challenges Map containing the question answer key-value pairs
	 * @throws UnauthenticatedSelfServiceException
	 * @throws UserAccountDisabledException
	 * @throws UserAccountInvalidException
	 * @throws NumberOfChallengesMismatchException
	 * @throws InvalidQuestionException
	 */
	public void setChallengeValues(String loginName, char[] password, Map<String, Object> challenges)
			throws UnauthenticatedSelfServiceException, UserAccountDisabledException, UserAccountInvalidException,
					NumberOfChallengesMismatchException, InvalidQuestionException;
	
	
	/**
	 * Validate the self registration email Id.
	 * 
	 * @param emailId
	 * @param additionalParams Additional parameters in which targetOu is passed for indicating the user target OU.
	 * @return false if the passed email ID is already taken.
	 */
	public boolean validateSelfRegistrationEmail(String emailId, Map<String, Serializable> additionalParams);

    /**
     * Notifies users on forgotten username.
     *
     * @param user
     * @param additionalParams Additional parameters in which targetOu is passed for indicating the user target OU.
     * @throws UnauthenticatedSelfServiceException
     * @throws NotificationException
     */
    public void notifyForgottenUsername(String user, Map<String, Serializable> additionalParams) throws UnauthenticatedSelfServiceException, NotificationException;
    
    
    /**
     * Declares no checked exceptions, unlike the other methods here. Nothing here states the order
     * of the list or whether it may be empty.
     */
    public List<String> getAllowedBackURLs();

}
