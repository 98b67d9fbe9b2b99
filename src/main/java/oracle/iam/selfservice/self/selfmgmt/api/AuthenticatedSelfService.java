/*
 * Declares the contract only, with no implementation here. Apart from the proxy methods, which
 * name a proxy or a proxy user by ID, no method takes a user identifier. Failures are declared
 * method by method, as checked exceptions from the self-service, identity and authorization
 * packages.
 */
package oracle.iam.selfservice.self.selfmgmt.api;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.RecursiveProxyException;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.usermgmt.vo.Proxy;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.selfservice.exception.AuthSelfServiceException;
import oracle.iam.selfservice.exception.ChangePasswordException;
import oracle.iam.selfservice.exception.ResetPasswordException;
import oracle.iam.selfservice.exception.SetChallengeValueException;
import oracle.iam.selfservice.exception.UserLookupException;
import oracle.iam.selfservice.exception.ValidationFailedException;

/**
 * What a signed-in user does for themselves: passwords, challenge answers, profile, proxies.
 */
public interface AuthenticatedSelfService {

    /**
     * Passwords arrive as char arrays, which a caller can overwrite once the call returns, unlike
     * immutable Strings.
     */
    void changePassword(char[] oldPwd, char[] newPwd, char[] confirmPwd) throws ValidationFailedException, ChangePasswordException;

    /** Changes the signed-in user's expired password. */
    void changePassword(char[] password) throws ValidationFailedException, ResetPasswordException;

    String[] getSystemChallengeQuestions() throws AuthSelfServiceException;

    /**
     * Answers come as a map keyed by String with untyped values, so any type checking is left to
     * implementations.
     */
    void setChallengeValues(Map<String, Object> quesAnsMap) throws ValidationFailedException, SetChallengeValueException;

    HashMap<String, Object> getChallengeValuesForSelf() throws AuthSelfServiceException;

    User getProfileDetails(Set<String> retAttrs) throws UserLookupException;

    HashMap<String, Object> modifyProfileDetails(HashMap<String, Object> reqAttrMap)
            throws ValidationFailedException, AccessDeniedException, AuthSelfServiceException;

    String addProxyForUser(String proxyUserID, Date startDate, Date endDate, boolean isUserLogin)
            throws NoSuchUserException, RecursiveProxyException, UserManagerException, AccessDeniedException;

    /**
     * The update map is a raw Map, so this signature fixes neither its key type nor its value
     * type.
     */
    void updateProxyForUser(String proxyID, Map updateMap)
            throws NoSuchUserException, RecursiveProxyException, UserManagerException, AccessDeniedException;

    void removeProxy(String proxyID) throws UserManagerException, AccessDeniedException;

    void removeAllProxiesForUser() throws NoSuchUserException, UserManagerException, AccessDeniedException;

    List<Proxy> getAllProxies() throws AccessDeniedException;

    /**
     * Unlike the other two proxy lists, this one also declares NoSuchUserException.
     */
    List<Proxy> getCurrentProxies() throws AccessDeniedException, NoSuchUserException;

    List<Proxy> getPastProxies() throws AccessDeniedException;

    /**
     * Takes two inputs: the attribute names to return and a search map keyed by String.
     */
    List<User> getMyDirects(Set<String> returnAttributes, HashMap<String, Object> searchParameters)
            throws UserManagerException, AccessDeniedException;
}
