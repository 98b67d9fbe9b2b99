package oracle.iam.accesspolicy.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.util.XLDatabase;

import oracle.iam.accesspolicy.exception.AccessPolicyServiceException;
import oracle.iam.accesspolicy.impl.util.AccessPolicyUtil;
import oracle.iam.accesspolicy.resources.LRB;
import oracle.iam.accesspolicy.vo.AccountChange;
import oracle.iam.accesspolicy.vo.AccountProfileChanges;
import oracle.iam.accesspolicy.vo.PolicyObjectDetails;
import oracle.iam.accesspolicy.vo.TargetIdentifier;

/**
 * Determines the account changes that a user's access policies call for, and holds the queries of
 * the policy-evaluation lifecycle. A policy (POL) applies to the members of its roles (POG); it
 * gives the resource objects of its POP rows, each with what becomes of a policy-based account when
 * no policy gives its object any more (POP_REVOKE: "1" revoke, "2" disable, else keep). Policies are
 * taken by priority (POL_PRIORITY, lowest first): the first one that gives an object decides.
 */
public class AccessPolicyEngine {

    private static final AccessPolicyEngine ENGINE = new AccessPolicyEngine();

    private static final Map<String, String> QUERIES = new HashMap<String, String>();
    static {
        QUERIES.put("HAS_POLICY_EVALUATION_PROFILE", "SELECT USR_KEY FROM UPP WHERE USR_KEY = ?");
        QUERIES.put("ADD_POLICY_EVALUATION_PROFILE",
                "INSERT INTO UPP (USR_KEY, POLICY_EVAL_NEEDED, POLICY_EVAL_IN_PROGRESS) VALUES (?, '1', '0')");
        QUERIES.put("SET_POLICY_EVALUATION_REQUIRED", "UPDATE UPP SET POLICY_EVAL_NEEDED = '1' WHERE USR_KEY = ?");
        QUERIES.put("SET_POLICY_EVALUATION_REQUIRED_FOR_USER",
                "UPDATE UPP SET POLICY_EVAL_NEEDED = '1' WHERE USR_KEY = ?");
        QUERIES.put("SET_POLICY_EVALUATION_REQUIRED_FOR_ROLE_MEMBERS",
                "UPDATE UPP SET POLICY_EVAL_NEEDED = '1' WHERE USR_KEY IN (SELECT USR_KEY FROM USG WHERE UGP_KEY = ?)");
        QUERIES.put("SET_POLICY_EVALUATION_REQUIRED_FOR_ORGANIZATION_MEMBERS",
                "UPDATE UPP SET POLICY_EVAL_NEEDED = '1' WHERE USR_KEY IN (SELECT USR_KEY FROM USR WHERE ACT_KEY = ?)");
        QUERIES.put("SET_POLICY_EVALUATION_REQUIRED_FOR_POLICY_MEMBERS",
                "UPDATE UPP SET POLICY_EVAL_NEEDED = '1' WHERE USR_KEY IN (SELECT USG.USR_KEY FROM USG JOIN POG"
                        + " ON POG.UGP_KEY = USG.UGP_KEY WHERE POG.POL_KEY = ?)");
        QUERIES.put("SET_POLICY_EVALUATION_IN_PROGRESS",
                "UPDATE UPP SET POLICY_EVAL_IN_PROGRESS = '1' WHERE USR_KEY = ?");
        QUERIES.put("SET_POLICY_EVALUATION_COMPLETED",
                "UPDATE UPP SET POLICY_EVAL_NEEDED = '0', POLICY_EVAL_IN_PROGRESS = '0' WHERE USR_KEY = ?");
        QUERIES.put("GET_USERS_REQUIRING_POLICY_EVALUATION", "SELECT USR_KEY FROM UPP WHERE POLICY_EVAL_NEEDED = '1'"
                + " AND COALESCE(POLICY_EVAL_IN_PROGRESS, '0') <> '1' ORDER BY USR_KEY");
        QUERIES.put("IS_POLICY_EVALUATION_REQUIRED", "SELECT POLICY_EVAL_NEEDED FROM UPP WHERE USR_KEY = ?");
        QUERIES.put("IS_POLICY_EVALUATION_IN_PROGRESS", "SELECT POLICY_EVAL_IN_PROGRESS FROM UPP WHERE USR_KEY = ?");
        QUERIES.put("GET_ACCOUNT_TYPE", "SELECT CASE WHEN ACCOUNT_TYPE = 'ServiceAccount' THEN 1 ELSE 0 END"
                + " OIU_SERVICEACCOUNT FROM OIU WHERE OIU_KEY = ?");
        QUERIES.put("GET_USER_ACCOUNT_INFO", "SELECT OIU_ROWVER FROM OIU WHERE OIU_KEY = ?");
        QUERIES.put("GET_USER_POLICY_OBJECTS", "SELECT POL.POL_KEY, POL.POL_REQUEST, POP.OBJ_KEY, OBJ.OBJ_NAME, POP.POP_REVOKE"
                + " FROM POL JOIN POG ON POG.POL_KEY = POL.POL_KEY JOIN USG ON USG.UGP_KEY = POG.UGP_KEY"
                + " JOIN POP ON POP.POL_KEY = POL.POL_KEY JOIN OBJ ON OBJ.OBJ_KEY = POP.OBJ_KEY"
                + " WHERE USG.USR_KEY = ? ORDER BY POL.POL_PRIORITY, POL.POL_KEY");
        QUERIES.put("GET_USER_ACCOUNTS", "SELECT OIU.OIU_KEY, OIU.OBJ_KEY, OIU.ORC_KEY, OIU.APP_INSTANCE_KEY, OIU.OIU_POLICY_BASED,"
                + " OIU.OIU_POLICY_REVOKE, OST.OST_STATUS FROM OIU LEFT JOIN OST ON OST.OST_KEY = OIU.OST_KEY"
                + " WHERE OIU.USR_KEY = ? ORDER BY OIU.OIU_KEY");
        QUERIES.put("GET_POLICY_FORM_DATA", "SELECT SDK.SDK_NAME, POF.POF_FIELD_NAME, POF.POF_FIELD_VALUE FROM POF"
                + " JOIN SDK ON SDK.SDK_KEY = POF.SDK_KEY WHERE POF.POL_KEY = ? AND POF.OBJ_KEY = ?"
                + " AND POF.SDK_KEY IN (SELECT SDK_KEY FROM APP_INSTANCE WHERE OBJ_KEY = POF.OBJ_KEY)");
    }

    public static AccessPolicyEngine getFeatureEngine() {
        return ENGINE;
    }

    public String getQuery(String queryKey) {
        return QUERIES.get(queryKey);
    }

    /**
     * Objects that the user's policies give and the user holds no live account of are to be
     * provisioned, or requested where the policy that gives them says so (POL_REQUEST "1"); a
     * disabled policy-based account of such an object is to be enabled; a live policy-based account
     * whose process form row differs from the form data (POF) of the policy that gives its object is
     * to be modified to that data; a live policy-based account of an object that no policy gives is
     * to be revoked or disabled as its OIU_POLICY_REVOKE says. No account data change goes with an
     * account to enable, revoke or disable.
     */
    public AccountProfileChanges determineAccountProfileChanges(String userKey) throws AccessPolicyServiceException {
        AccountProfileChanges changes = new AccountProfileChanges();
        try {
            Map<String, PolicyObjectDetails> given = new LinkedHashMap<String, PolicyObjectDetails>();
            Set<String> requested = new HashSet<String>();
            tcDataSet policies = run("GET_USER_POLICY_OBJECTS", userKey);
            for (int i = 0; i < policies.getRowCount(); i++) {
                policies.goToRow(i);
                if (!given.containsKey(policies.getString("OBJ_KEY"))) {
                    given.put(policies.getString("OBJ_KEY"), new PolicyObjectDetails(policies.getString("POL_KEY"),
                            policies.getString("OBJ_NAME"), policies.getString("POP_REVOKE")));
                    if ("1".equals(policies.getString("POL_REQUEST"))) {
                        requested.add(policies.getString("OBJ_KEY"));
                    }
                }
            }
            Map<String, PolicyObjectDetails> toProvision = new LinkedHashMap<String, PolicyObjectDetails>(given);
            tcDataSet accounts = run("GET_USER_ACCOUNTS", userKey);
            for (int i = 0; i < accounts.getRowCount(); i++) {
                accounts.goToRow(i);
                String status = accounts.getString("OST_STATUS");
                if ("Revoked".equals(status)) {
                    continue;
                }
                String objectKey = accounts.getString("OBJ_KEY");
                String accountKey = accounts.getString("OIU_KEY");
                boolean policyBased = "1".equals(accounts.getString("OIU_POLICY_BASED"));
                // no account data change goes with these: the handlers then only change the account's status
                AccountChange change = null;
                toProvision.remove(objectKey);
                if (given.containsKey(objectKey)) {
                    if (policyBased && "Disabled".equals(status)) {
                        changes.getAccountsToEnable().put(accountKey, change);
                    }
                    AccountChange modify = policyBased ? formDataChange(userKey, accounts, given.get(objectKey)) : null;
                    if (modify != null) {
                        changes.getAccountsToModify().put(accountKey, modify);
                    }
                } else if (policyBased && "1".equals(accounts.getString("OIU_POLICY_REVOKE"))) {
                    changes.getAccountsToRevoke().put(accountKey, change);
                } else if (policyBased && "2".equals(accounts.getString("OIU_POLICY_REVOKE")) && !"Disabled".equals(status)) {
                    changes.getAccountsToDisable().put(accountKey, change);
                }
            }
            for (Map.Entry<String, PolicyObjectDetails> e : toProvision.entrySet()) {
                (requested.contains(e.getKey()) ? changes.getAccountsToRequest() : changes.getAccountsToProvision())
                        .put(new TargetIdentifier(e.getKey(), null), e.getValue());
            }
        } catch (Exception e) {
            AccessPolicyLogger.LOGGER.log(java.util.logging.Level.SEVERE, "IAM-4030052", userKey);
            throw new AccessPolicyServiceException(LRB.DEFAULT.getString("IAM-4030052", new Object[] { userKey }), e);
        }
        return changes;
    }

    /**
     * The change of the account (the data set's current row) to the form data that the policy
     * gives its object's process form, when its form row differs from them; null when it does not
     * or the policy gives no form data.
     */
    private AccountChange formDataChange(String userKey, tcDataSet account, PolicyObjectDetails policy) throws Exception {
        tcDataSet policyData = run("GET_POLICY_FORM_DATA", policy.getPolicyKey(), account.getString("OBJ_KEY"));
        if (policyData.isEmpty()) {
            return null;
        }
        String formName = policyData.getString("SDK_NAME");
        String orcKey = account.getString("ORC_KEY");
        tcDataSet formData = AccessPolicyUtil.getProvisionedDataForPolicBasedAccount(formName, orcKey, null);
        if (!AccessPolicyUtil.compareParentDataWithProvisionedData(policyData, formData)) {
            return null;
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        for (int i = 0; i < policyData.getRowCount(); i++) {
            policyData.goToRow(i);
            data.put(policyData.getString("POF_FIELD_NAME"), policyData.getString("POF_FIELD_VALUE"));
        }
        AccountChange change = new AccountChange(userKey, account.getString("OIU_KEY"), orcKey, account.getString("OBJ_KEY"),
                account.getString("APP_INSTANCE_KEY"), policy.getPolicyKey());
        change.setParentDataChanges(formName, formData.isEmpty() ? null : formData.getString(formName + "_KEY"),
                policy.getPolicyKey(), data);
        return change;
    }

    private tcDataSet run(String queryKey, String... keys) throws Exception {
        PreparedStatementUtil pstmt = new PreparedStatementUtil();
        pstmt.setStatement(XLDatabase.getInstance(), getQuery(queryKey));
        for (int i = 0; i < keys.length; i++) {
            pstmt.setLong(i + 1, Long.parseLong(keys[i]));
        }
        pstmt.execute();
        return pstmt.getDataSet();
    }
}
