/*
 * Intercepts certification service calls. For calls that look like task updates, it asks the
 * authorization engine whether the logged-in user may update that certification task before
 * letting the call go on; every other call passes straight through.
 */
package oracle.iam.certification.impl.authorization;

import java.lang.reflect.Method;

import oracle.iam.certification.exception.AccessDeniedException;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextManager;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * Puts the certification service's task updates through the authorization engine: a call that decides, comments on,
 * delegates or signs off the items of a task (its first arguments the certification and the task) runs only for the
 * task's reviewer while the task is active.
 */
public class CertificationAuthorizationInterceptor implements MethodInterceptor {

    /**
     * These are matched as name prefixes, so methods such as certifyAccounts or
     * updateAccountComments also count as task updates.
     */
    private static final String[] TASK_UPDATES = { "certify", "update", "approve", "delegateItems", "unDelegateItems",
        "completeCertificationTask" };

    private CertificationAuthorizationEngine authorizationEngine;

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        Method method = invocation.getMethod();
        Object[] args = invocation.getArguments();
        // Both the declared parameter types and the actual first two arguments must be Long and
        // String before the check runs.
        if (isTaskUpdate(method) && args[0] instanceof Long && args[1] instanceof String) {
            String login = String.valueOf(ContextManager.getOIMUser());
            String subject = Utils.getLoggedUserKey();
            // With no logged-in user key, the result stays null, which the next test treats as a
            // denial.
            CertificationAuthorizationResult result = subject == null ? null : authorizationEngine.hasCertificationTaskAccess(
                Long.valueOf(subject), (Long) args[0], (String) args[1], PolicyConstants.CertificationActions.UPDATE_CERTIFICATION);
            if (result == null || !result.isAllowed()) {
                // Logs the denial text, or "null" when no check could run.
                Log.LOGGER.warning(String.valueOf(result));
                throw new AccessDeniedException(login, PolicyConstants.CertificationActions.UPDATE_CERTIFICATION,
                    PolicyConstants.Resources.CERTIFICATION, (String) args[1]);
            }
        }
        return invocation.proceed();
    }

    private static boolean isTaskUpdate(Method method) {
        Class<?>[] types = method.getParameterTypes();
        // Requires an exact class match, so a method declared with a primitive long first is never
        // treated as a task update.
        if (types.length < 2 || types[0] != Long.class || types[1] != String.class) {
            return false;
        }
        for (String name : TASK_UPDATES) {
            if (method.getName().startsWith(name)) {
                return true;
            }
        }
        return false;
    }

    public void setAuthorizationEngine(CertificationAuthorizationEngine authorizationEngine) {
        this.authorizationEngine = authorizationEngine;
    }
}
