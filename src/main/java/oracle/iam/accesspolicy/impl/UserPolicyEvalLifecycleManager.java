/*
 * Reads and writes per-user policy-evaluation state in the database, with each method binding one
 * key into a statement that AccessPolicyUtil.getQuery returns by name. Instance methods bind the
 * user key given to the constructor. The static methods bind a role, organization or policy key
 * instead and never read a row count. Per-user writers return false when anything other than
 * exactly one row is updated, and per-user readers demand exactly one row. Every failure is logged
 * at SEVERE while DEBUG is set, then rethrown as UserPolicyEvalLifecycleMgmtException carrying a
 * message code, the key as its parameter and a message localized through LRB.
 */
package oracle.iam.accesspolicy.impl;

import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;

import java.io.Serializable;
import java.util.logging.Level;

import oracle.iam.accesspolicy.exception.UserPolicyEvalLifecycleMgmtException;
import oracle.iam.accesspolicy.impl.util.AccessPolicyUtil;
import oracle.iam.accesspolicy.resources.LRB;

public class UserPolicyEvalLifecycleManager {
    
    /**
     * This is the value POLICY_EVAL_NEEDED must hold for isPolicyEvaluationRequired to return
     * true; equals is called on the constant, so a null column simply gives false.
     */
    private static final String POLICY_EVALUATION_REQUIRED = "1";
    /**
     * Compared with the POLICY_EVAL_IN_PROGRESS column; it holds the same "1" as the constant
     * above, so both flags are read with one encoding.
     */
    private static final String POLICY_EVALUATION_IN_PROGRESS = "1";
       
    /**
     * Bound as the only statement parameter of every instance method; it is not checked in the
     * constructor, so a null reaches setString unchanged and String.valueOf shows it as "null" in
     * log and exception text.
     */
    private String userKey;
    
    public UserPolicyEvalLifecycleManager(String userKey) {
        this.userKey = userKey;
    }
    
    /**
     * Returns false instead of throwing when the write touches other than one row; any exception,
     * including one raised by hasPolicyEvaluationProfile inside the try, is wrapped as
     * IAM-4030252.
     */
    private boolean setPolicyEvaluationRequired() throws UserPolicyEvalLifecycleMgmtException {
        boolean policyEvaluationLifecycleUpdateSucceeded = true;
        try {
            //Determine whether we need to add an evaluation profile for this user or just update the existing one
            String statement = null;
            // The existence check must run first because it decides the query: no profile row
            // selects the add statement, an existing row selects the update statement, and both
            // bind only the user key.
            if (!hasPolicyEvaluationProfile()) {
                //Create new entry
                statement = "ADD_POLICY_EVALUATION_PROFILE";
            } else {
                //Update existing entry
                statement = "SET_POLICY_EVALUATION_REQUIRED";
            }
            
            // A fresh PreparedStatementUtil is built on each call and none is kept in a field, so
            // the user key is the only state an instance carries between calls.
            PreparedStatementUtil pstmt = new PreparedStatementUtil();
            pstmt.setStatement(AccessPolicyUtil.getDatabase(), AccessPolicyUtil.getQuery(statement));
            pstmt.setString(1, userKey);
            pstmt.executeUpdate();
        
            // Example: if the statement matched no row, getRowsUpdated returns 0 and the method
            // returns false; a count of 2 also gives false, even though the update has already
            // been executed.
            if (pstmt.getRowsUpdated() != 1) {
                policyEvaluationLifecycleUpdateSucceeded = false;    
            }
        } catch (Exception e) {
            // DEBUG is a compile-time constant set to true, so both SEVERE entries, the key and
            // then the printable stack trace, are written before the exception is built.
            if (AccessPolicyLogger.DEBUG) {
                AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030252", String.valueOf(userKey));
                AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
            }
            // The same key goes into the exception's params array and into the LRB message under
            // the same code, so the logged text and the thrown text stay consistent.
            Serializable[] params = {String.valueOf(userKey)};
            String errorMessage = LRB.DEFAULT.getString("IAM-4030252", new Object[] { userKey });
            throw new UserPolicyEvalLifecycleMgmtException("IAM-4030252", errorMessage, params, e);
        }    
        return policyEvaluationLifecycleUpdateSucceeded;
    }
    
    /**
     * Unlike the private setter above, this method runs the update statement directly with no
     * existence check, so when the statement matches no row the result is false rather than a new
     * row.
     */
    public boolean setPolicyEvaluationRequiredForUser() throws UserPolicyEvalLifecycleMgmtException {
        boolean policyEvaluationLifecycleUpdateSucceeded = true;
        try {
            //Update existing entry
            PreparedStatementUtil pstmt = new PreparedStatementUtil();
            pstmt.setStatement(AccessPolicyUtil.getDatabase(), 
                               AccessPolicyUtil.getQuery("SET_POLICY_EVALUATION_REQUIRED_FOR_USER"));
            pstmt.setString(1, userKey);
            pstmt.executeUpdate();
            
            if (pstmt.getRowsUpdated() != 1) {
                policyEvaluationLifecycleUpdateSucceeded = false;    
            }
        } catch (Exception e) {
            if (AccessPolicyLogger.DEBUG) {
                AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030252", String.valueOf(userKey));
                AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
            }
            Serializable[] params = {String.valueOf(userKey)};
            String errorMessage = LRB.DEFAULT.getString("IAM-4030252", new Object[] { userKey });
            throw new UserPolicyEvalLifecycleMgmtException("IAM-4030252", errorMessage, params, e);
        }    
        return policyEvaluationLifecycleUpdateSucceeded;
    }
    
    /**
     * Static because it needs no user key; the role key is the only parameter and the row count is
     * never read, so zero matches complete silently and there is nothing to return.
     */
    public static void setPolicyEvaluationRequiredForRoleMembers(String roleKey) throws UserPolicyEvalLifecycleMgmtException {
        try {
            //Update existing entries
            PreparedStatementUtil pstmt = new PreparedStatementUtil();
            pstmt.setStatement(AccessPolicyUtil.getDatabase(), 
                               AccessPolicyUtil.getQuery("SET_POLICY_EVALUATION_REQUIRED_FOR_ROLE_MEMBERS"));
            pstmt.setString(1, roleKey);
            pstmt.executeUpdate();
            
        } catch (Exception e) {
            // Role failures are reported under IAM-4030256 with the role key, not under the
            // per-user code IAM-4030252.
            if (AccessPolicyLogger.DEBUG) {
                AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030256", String.valueOf(roleKey));
                AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
            }
            Serializable[] params = {String.valueOf(roleKey)};
            String errorMessage = LRB.DEFAULT.getString("IAM-4030256", new Object[] { roleKey });
            throw new UserPolicyEvalLifecycleMgmtException("IAM-4030256", errorMessage, params, e);
        }    
    }
    
    /**
     * Same shape as the role variant, but it binds the organization key and fails under
     * IAM-4030257.
     */
    public static void setPolicyEvaluationRequiredForOrganizationMembers(String orgKey) throws UserPolicyEvalLifecycleMgmtException {
        try {
            //Update existing entries
            PreparedStatementUtil pstmt = new PreparedStatementUtil();
            pstmt.setStatement(AccessPolicyUtil.getDatabase(), 
                               AccessPolicyUtil.getQuery("SET_POLICY_EVALUATION_REQUIRED_FOR_ORGANIZATION_MEMBERS"));
            pstmt.setString(1, orgKey);
            pstmt.executeUpdate();
            
        } catch (Exception e) {
            if (AccessPolicyLogger.DEBUG) {
                AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030257", String.valueOf(orgKey));
                AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
            }
            Serializable[] params = {String.valueOf(orgKey)};
            String errorMessage = LRB.DEFAULT.getString("IAM-4030257", new Object[] { orgKey });
            throw new UserPolicyEvalLifecycleMgmtException("IAM-4030257", errorMessage, params, e);
        }    
    }
    
    /**
     * Same shape again, binding the policy key and failing under IAM-4030258.
     */
    public static void setPolicyEvaluationRequiredForPolicyMembers(String policyKey) throws UserPolicyEvalLifecycleMgmtException {
        try {
            //Update existing entries
            PreparedStatementUtil pstmt = new PreparedStatementUtil();
            pstmt.setStatement(AccessPolicyUtil.getDatabase(), 
                               AccessPolicyUtil.getQuery("SET_POLICY_EVALUATION_REQUIRED_FOR_POLICY_MEMBERS"));
            pstmt.setString(1, policyKey);
            pstmt.executeUpdate();
            
        } catch (Exception e) {
            if (AccessPolicyLogger.DEBUG) {
                AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030258", String.valueOf(policyKey));
                AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
            }
            Serializable[] params = {String.valueOf(policyKey)};
            String errorMessage = LRB.DEFAULT.getString("IAM-4030258", new Object[] { policyKey });
            throw new UserPolicyEvalLifecycleMgmtException("IAM-4030258", errorMessage, params, e);
        }    
    }
    
    /**
     * Returns false unless exactly one row is updated; failures reuse IAM-4030252, the code shared
     * by the other per-user writers.
     */
    public boolean setPolicyEvaluationInProgess() throws UserPolicyEvalLifecycleMgmtException {
        boolean policyEvaluationLifecycleUpdateSucceeded = true;
        try { 
            PreparedStatementUtil pstmt = new PreparedStatementUtil();
            pstmt.setStatement(AccessPolicyUtil.getDatabase(), 
                               AccessPolicyUtil.getQuery("SET_POLICY_EVALUATION_IN_PROGRESS"));
            pstmt.setString(1, userKey);
            pstmt.executeUpdate();
            
            if (pstmt.getRowsUpdated() != 1) {
                policyEvaluationLifecycleUpdateSucceeded = false;
            }    
        } catch (Exception e) {
            if (AccessPolicyLogger.DEBUG) {
                AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030252", String.valueOf(userKey));
                AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
            }
            Serializable[] params = {String.valueOf(userKey)};
            String errorMessage = LRB.DEFAULT.getString("IAM-4030252", new Object[] { userKey });
            throw new UserPolicyEvalLifecycleMgmtException("IAM-4030252", errorMessage, params, e);
        }    
        return policyEvaluationLifecycleUpdateSucceeded;
    }

    /**
     * Follows the same contract as setPolicyEvaluationInProgess, with the completed statement: a
     * row count of exactly one returns true, and any exception becomes IAM-4030252.
     */
    public boolean setPolicyEvaluationCompleted() throws UserPolicyEvalLifecycleMgmtException {
        boolean policyEvaluationLifecycleUpdateSucceeded = true;
        try {
            //Update existing entry
            PreparedStatementUtil pstmt = new PreparedStatementUtil();
            pstmt.setStatement(AccessPolicyUtil.getDatabase(), 
                               AccessPolicyUtil.getQuery("SET_POLICY_EVALUATION_COMPLETED"));
            pstmt.setString(1, userKey);
            pstmt.executeUpdate();
            
            if (pstmt.getRowsUpdated() != 1) {
                policyEvaluationLifecycleUpdateSucceeded = false;    
            }
        } catch (Exception e) {
            if (AccessPolicyLogger.DEBUG) {
                AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030252", String.valueOf(userKey));
                AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
            }
            Serializable[] params = {String.valueOf(userKey)};
            String errorMessage = LRB.DEFAULT.getString("IAM-4030252", new Object[] { userKey });
            throw new UserPolicyEvalLifecycleMgmtException("IAM-4030252", errorMessage, params, e);
        }    
        return policyEvaluationLifecycleUpdateSucceeded;
    }
    
    /**
     * Uses execute and the returned data set instead of an update count; exactly one row gives
     * true, while zero or several rows give false, and errors are wrapped as IAM-4030251.
     */
    public boolean hasPolicyEvaluationProfile() throws UserPolicyEvalLifecycleMgmtException {
        boolean policyEvaluationProfileFound = false;

        try {
            PreparedStatementUtil pstmt = new PreparedStatementUtil();
            pstmt.setStatement(AccessPolicyUtil.getDatabase(), 
                               AccessPolicyUtil.getQuery("HAS_POLICY_EVALUATION_PROFILE"));
            pstmt.setString(1, userKey);
            pstmt.execute();
            tcDataSet policyEvaluationProfileDS = pstmt.getDataSet();
            // Two rows for one key read as "no profile" here, so the private setter would then
            // choose the add statement.
            if (policyEvaluationProfileDS.getRowCount() == 1) {
                policyEvaluationProfileFound = true;
            }
        } catch (Exception e) {
            if (AccessPolicyLogger.DEBUG) {
                AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030251", String.valueOf(userKey));
                AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
            }
            Serializable[] params = {String.valueOf(userKey)};
            String errorMessage = LRB.DEFAULT.getString("IAM-4030251", new Object[] { userKey });
            throw new UserPolicyEvalLifecycleMgmtException("IAM-4030251", errorMessage, params, e);
        } 
        return policyEvaluationProfileFound;
    }
    
    /**
     * Reads POLICY_EVAL_NEEDED from the single row for this user; unlike
     * hasPolicyEvaluationProfile, a missing or duplicated row is an error here rather than a false
     * result.
     */
    public boolean isPolicyEvaluationRequired() throws UserPolicyEvalLifecycleMgmtException {
        boolean policyEvaluationRequired = false;

        try {
            PreparedStatementUtil pstmt = new PreparedStatementUtil();
            pstmt.setStatement(AccessPolicyUtil.getDatabase(), 
                               AccessPolicyUtil.getQuery("IS_POLICY_EVALUATION_REQUIRED"));
            pstmt.setString(1, userKey);
            pstmt.execute();
            tcDataSet policyEvaluationProfileDS = pstmt.getDataSet();
            // The IAM-4030253 exception is thrown inside the try, so the catch below logs it again
            // and wraps it as IAM-4030251, with the 4030253 exception as the cause.
            if (policyEvaluationProfileDS.getRowCount() != 1) {
                if (AccessPolicyLogger.DEBUG) {
                    AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030253", String.valueOf(userKey));
                }               
                Serializable[] params = {String.valueOf(userKey)};
                String errorMessage = LRB.DEFAULT.getString("IAM-4030253", new Object[] { userKey });
                throw new UserPolicyEvalLifecycleMgmtException("IAM-4030253", errorMessage, params);
        
            } else {
                // Example: a column value of "1" gives true; any other value, or null, leaves the
                // result false.
                if (POLICY_EVALUATION_REQUIRED.equals(policyEvaluationProfileDS.getString("POLICY_EVAL_NEEDED"))) { 
                    policyEvaluationRequired = true;
                }
            }
        } catch (Exception e) {
            if (AccessPolicyLogger.DEBUG) {
                AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030251", String.valueOf(userKey));
                AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
            }
            Serializable[] params = {String.valueOf(userKey)};
            String errorMessage = LRB.DEFAULT.getString("IAM-4030251", new Object[] { userKey });
            throw new UserPolicyEvalLifecycleMgmtException("IAM-4030251", errorMessage, params, e);
        } 
        return policyEvaluationRequired;
    }
    
    /**
     * Mirrors isPolicyEvaluationRequired for the POLICY_EVAL_IN_PROGRESS column, with the same
     * exactly-one-row rule and the same wrapping of IAM-4030253 into IAM-4030251.
     */
    public boolean isPolicyEvaluationInProgress() throws UserPolicyEvalLifecycleMgmtException {
        boolean policyEvaluationInProgress = false;

        try {
            PreparedStatementUtil pstmt = new PreparedStatementUtil();
            pstmt.setStatement(AccessPolicyUtil.getDatabase(), 
                               AccessPolicyUtil.getQuery("IS_POLICY_EVALUATION_IN_PROGRESS"));
            pstmt.setString(1, userKey);
            pstmt.execute();
            tcDataSet policyEvaluationProfileDS = pstmt.getDataSet();
            if (policyEvaluationProfileDS.getRowCount() != 1) {
                if (AccessPolicyLogger.DEBUG) {
                    AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030253", String.valueOf(userKey));
                }               
                Serializable[] params = {String.valueOf(userKey)};
                String errorMessage = LRB.DEFAULT.getString("IAM-4030253", new Object[] { userKey });
                throw new UserPolicyEvalLifecycleMgmtException("IAM-4030253", errorMessage, params);
        
            } else {
                // Example: "1" in POLICY_EVAL_IN_PROGRESS returns true, and any other value or
                // null returns false.
                if (POLICY_EVALUATION_IN_PROGRESS.equals(policyEvaluationProfileDS.getString("POLICY_EVAL_IN_PROGRESS"))) { 
                    policyEvaluationInProgress = true;
                }
            }
        } catch (Exception e) {
            if (AccessPolicyLogger.DEBUG) {
                AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030251", String.valueOf(userKey));
                AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
            }
            Serializable[] params = {String.valueOf(userKey)};
            String errorMessage = LRB.DEFAULT.getString("IAM-4030251", new Object[] { userKey });
            throw new UserPolicyEvalLifecycleMgmtException("IAM-4030251", errorMessage, params, e);
        } 
        return policyEvaluationInProgress;
    }
}
