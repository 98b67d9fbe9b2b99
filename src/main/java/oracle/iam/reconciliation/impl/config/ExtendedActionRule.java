/*
 * Wraps a reconciliation action rule and, for actions that route work to an admin or an
 * authorizer, resolves the target user key once at construction from the owning profile's object
 * key. ExtendedProfile builds these rules after it has fetched its object key, so the key is
 * available when the constructor runs. Any lookup failure surfaces as a ConfigException.
 */
package oracle.iam.reconciliation.impl.config;

import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.dataobj.util.tcGroupUserChoiceUtil;

import oracle.iam.reconciliation.config.vo.Action;
import oracle.iam.reconciliation.config.vo.ActionRule;
import oracle.iam.reconciliation.exception.ConfigException;

public class ExtendedActionRule extends ActionRule {

    ExtendedProfile profile;
    /**
     * A value of 0 means no user was resolved.
     */
    Long userKey = 0L;

    public ExtendedActionRule(ExtendedProfile profile, ActionRule actionRule) {
        super(actionRule.getCondition(), actionRule.getAction());
        this.profile = profile;
        initializeUserKey(profile);
    }

    private void initializeUserKey(ExtendedProfile profile) {
        Long objKey = profile.getObjKey();
        Action action = getAction();

        // Without an object key there is nothing to look up.
        if (null == objKey) {
            return;
        }

        try {
            // Only these three actions resolve a user; any other action keeps userKey at 0.
            if(action == Action.assignToAdminWithLeastLoad) {
                tcGroupUserChoiceUtil moGrpUtil = new tcGroupUserChoiceUtil(XLDatabase.getInstance()
                        .getDataBase());
                userKey = new Long(moGrpUtil.getAdminWithLeastReconciliationLoad(objKey.toString()));
            } else if(action == Action.assignToAuthWithHighestPriority) {
                tcGroupUserChoiceUtil moGrpUtil = new tcGroupUserChoiceUtil(XLDatabase.getInstance()
                        .getDataBase());
                userKey = new Long(moGrpUtil.getAuthorizerWithHighestPriority(objKey.toString()));
            } else if(action == Action.assignToAuthWithLeastLoad) {
                tcGroupUserChoiceUtil moGrpUtil = new tcGroupUserChoiceUtil(XLDatabase.getInstance()
                        .getDataBase());
                userKey = new Long(moGrpUtil.getAuthorizerWithLeastReconciliationLoad(objKey.toString()));
            }
        } catch (Exception e) {
            // Any lookup failure is rethrown as a ConfigException, so building the owning profile
            // fails too.
            throw new ConfigException("Error retrieving usrkey", e);
        }
    }

    public Long getUserKey() {
        return userKey;
    }

    public Long getGroupKey() {
        // Always 0, because no group is resolved for any action.
        return 0L;
    }

}
