package oracle.iam.accesspolicy.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;

import oracle.iam.accesspolicy.api.AccessPolicyServiceInternal;
import oracle.iam.accesspolicy.impl.util.AccessPolicyUtil;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.scheduler.vo.TaskSupport;

/**
 * The scheduled task "Evaluate User Policies": evaluates the policies of each user whose evaluation
 * is required (UPP flags) and not in progress, in the scheduler's context (operationInitiator
 * "scheduler"), until it is stopped. A user whose evaluation fails (a disabled one) is logged and
 * keeps his flag; the others go on.
 */
public class EvaluateUserPoliciesTask extends TaskSupport {

    @Override
    public void execute(HashMap<String, Object> parameters) throws Exception {
        AccessPolicyServiceInternal service = Platform.getService(AccessPolicyServiceInternal.class);
        for (String userKey : usersToEvaluate()) {
            if (isStop()) {
                return;
            }
            ContextManager.pushContext();
            try {
                ContextManager.setValue("operationInitiator", new ContextAwareString("scheduler"));
                service.evaluatePoliciesForUser(userKey);
            } catch (Exception e) {
                AccessPolicyLogger.LOGGER.log(Level.WARNING, "IAM-4030052 " + userKey, e);
            } finally {
                ContextManager.popContext();
            }
        }
    }

    private static List<String> usersToEvaluate() throws Exception {
        PreparedStatementUtil pstmt = new PreparedStatementUtil();
        pstmt.setStatement(AccessPolicyUtil.getDatabase(), AccessPolicyUtil.getQuery("GET_USERS_REQUIRING_POLICY_EVALUATION"));
        pstmt.execute();
        tcDataSet users = pstmt.getDataSet();
        List<String> keys = new ArrayList<String>();
        for (int i = 0; i < users.getRowCount(); i++) {
            users.goToRow(i);
            keys.add(users.getString("USR_KEY"));
        }
        return keys;
    }
}
