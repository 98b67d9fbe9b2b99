/*
 * Declares the password policy operations: checking a password, describing the policy that
 * applies, resetting a user's password, and creating, updating, deleting, reading and searching
 * policies. Overloads differ only in how the user is named (login ID text or a User), whether an
 * application instance is given, and whether a locale is given.
 */
package oracle.iam.passwordmgmt.api;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.passwordmgmt.exception.NoSuchPasswordPolicyException;
import oracle.iam.passwordmgmt.vo.PasswordPolicyDescription;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.passwordmgmt.vo.ValidationResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Password policies: validation of passwords against them, their descriptions, their upkeep,
 * and the reset of users' passwords.
 */
public interface PasswordMgmtService {

    ValidationResult validatePasswordAgainstPolicy(char[] password, String userID, Locale locale);

    /**
     * This form differs from the three-argument one only by the isUserLogin flag.
     */
    ValidationResult validatePasswordAgainstPolicy(char[] password, String userID, Locale locale, boolean isUserLogin);

    ValidationResult validatePasswordAgainstPolicy(char[] password, User user, Locale locale);

    ValidationResult validatePasswordAgainstPolicy(char[] password, User user, String appInstance, Locale locale);

    /**
     * Checks against the system default policy and not the one that applies to the user.
     */
    ValidationResult validatePasswordAgainstDefaultPolicy(char[] password, User user, Locale locale);

    PasswordPolicyDescription getApplicablePasswordPolicyDescription(String userID);

    PasswordPolicyDescription getApplicablePasswordPolicyDescription(User user);

    PasswordPolicyDescription getApplicablePasswordPolicyDescription(String userID, Locale locale);

    /**
     * Only the forms that take an application instance declare NoSuchPasswordPolicyException.
     */
    PasswordPolicyDescription getApplicablePasswordPolicyDescription(String userID, String appInstance)
            throws NoSuchPasswordPolicyException;

    PasswordPolicyDescription getApplicablePasswordPolicyDescription(String userID, String appInstance, Locale locale)
            throws NoSuchPasswordPolicyException;

    PasswordPolicyDescription getSystemDefaultPolicyDescription(Locale locale);

    /**
     * The domain PasswordManager's one-argument form calls the form with controls and passes an
     * empty map.
     */
    @Deprecated
    void resetPassword(String userLoginID);

    void resetPassword(String userLoginID, Map<String, Object> controls);

    /**
     * Only create returns the policy; delete and getDetails take the policy by name.
     */
    PasswordPolicyInfo create(PasswordPolicyInfo passwordPolicyInfo);

    void update(PasswordPolicyInfo passwordPolicyInfo);

    void delete(String policyName);

    PasswordPolicyInfo getDetails(String policyName);

    List<PasswordPolicyInfo> search(SearchCriteria criteria);
}
