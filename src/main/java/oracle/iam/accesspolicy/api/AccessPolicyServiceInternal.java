/*
 * Declares the server's access policy service: evaluating one user's policies, marking users as
 * needing evaluation singly or by role, organization or policy membership, and reading a user's
 * two evaluation flags. EvaluateUserPoliciesTask gets it from Platform and calls
 * evaluatePoliciesForUser once per selected user, inside a pushed context whose operationInitiator
 * is "scheduler".
 */
package oracle.iam.accesspolicy.api;

import oracle.iam.accesspolicy.exception.AccessPolicyEvaluationException;
import oracle.iam.accesspolicy.exception.AccessPolicyEvaluationUnauthorizedException;
import oracle.iam.accesspolicy.exception.AccessPolicyServiceException;
import oracle.iam.accesspolicy.exception.NoSuchPolicyException;
import oracle.iam.accesspolicy.exception.UserNotActiveException;
import oracle.iam.accesspolicy.exception.UserPolicyEvalLifecycleMgmtException;
import oracle.iam.identity.exception.NoSuchOrganizationException;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.NoSuchUserException;

/**
 * The server's access policy service: evaluates a user's policies and keeps the users'
 * policy-evaluation flags.
 */
public interface AccessPolicyServiceInternal {

    /**
     * The scheduled task catches and logs whatever this throws, so one user's failure does not
     * stop the remaining users.
     */
    void evaluatePoliciesForUser(String userKey) throws NoSuchUserException, UserNotActiveException, AccessPolicyEvaluationUnauthorizedException, AccessPolicyServiceException, AccessPolicyEvaluationException;

    void setPolicyEvaluationRequiredForUser(String userKey) throws UserPolicyEvalLifecycleMgmtException, AccessPolicyServiceException, NoSuchUserException;

    void setPolicyEvaluationRequiredForRoleMembers(String roleKey) throws NoSuchRoleException, UserPolicyEvalLifecycleMgmtException, AccessPolicyServiceException;

    void setPolicyEvaluationRequiredForOrganizationMembers(String orgKey) throws NoSuchOrganizationException, UserPolicyEvalLifecycleMgmtException, AccessPolicyServiceException;

    /**
     * NoSuchPolicyException and UserPolicyEvalLifecycleMgmtException both extend
     * AccessPolicyServiceException, so a caller must catch them before it.
     */
    void setPolicyEvaluationRequiredForPolicyMembers(String policyKey) throws NoSuchPolicyException, UserPolicyEvalLifecycleMgmtException, AccessPolicyServiceException;

    /**
     * Pending and in-progress are separate flags, each read by its own method.
     */
    boolean isPolicyEvaluationPending(String userKey) throws NoSuchUserException, UserPolicyEvalLifecycleMgmtException, AccessPolicyServiceException;

    boolean isPolicyEvaluationInProgress(String userKey) throws NoSuchUserException, UserPolicyEvalLifecycleMgmtException, AccessPolicyServiceException;

}
