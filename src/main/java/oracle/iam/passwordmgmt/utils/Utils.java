/*
 * Static helpers for password management: converting between User and UserInfo through fresh
 * attribute maps, refusing password-policy actions that the authorization service denies to the
 * signed-in user, and wrapping or unwrapping PasswordPolicyInfo in PasswordPolicy.
 */
package oracle.iam.passwordmgmt.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.passwordmgmt.domain.PasswordPolicy;
import oracle.iam.passwordmgmt.resources.LRB;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.passwordmgmt.vo.UserInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Password management helpers: user attributes of a User, access checks, policy mapping.
 */
public final class Utils {

    private Utils() {
    }

    public static UserInfo getUserInfo(User user) {
        // A new map is built from the User's attributes, so changes to it do not reach the User's
        // own map; the entity id, when set, replaces any user key among them.
        HashMap<String, Object> attributes = new HashMap<String, Object>(user.getAttributes());
        if (user.getEntityId() != null) {
            attributes.put(AttributeName.USER_KEY.getId(), user.getEntityId());
        }
        return new UserInfo(attributes);
    }

    public static User getUser(UserInfo info) {
        // The user key becomes the entity id, and the attributes go into a new map.
        return new User(info.getUserKey(), new HashMap<String, Object>(info.getAttributes()));
    }

    /** Refuses the signed-in user the action on password policies unless the authorization service allows it. */
    public static void checkOperationAccessForPwdMgmt(PolicyConstants.PasswordPolicyActions action) {
        // The acting user's key comes from the request context and is what the authorization
        // service checks.
        String userKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        if (!Platform.getService(AuthorizationService.class)
                .hasAccess(userKey, PolicyConstants.Resources.PASSWORD_POLICY, action).isAllowed()) {
            String message = LRB.DEFAULT.getString("IAM-3053050", new Object[] { ContextManager.getOIMUser(), action });
            // The denial is the cause of a SuperRuntimeException whose message names the signed-in
            // login and the action and whose error code is IAM-3053050.
            SuperRuntimeException e = new SuperRuntimeException(message, new AccessDeniedException(message));
            e.setErrorCode("IAM-3053050");
            throw e;
        }
    }

    public static PasswordPolicy mapPasswordPolicyVOtoDAO(PasswordPolicyInfo info) {
        // A null info maps to null.
        return info == null ? null : new PasswordPolicy(info);
    }

    public static PasswordPolicyInfo mapPasswordPolicyDAOtoVO(PasswordPolicy policy) {
        // A null policy throws NullPointerException here, unlike the reverse mapping above.
        return policy.getInfo();
    }

    public static List<PasswordPolicyInfo> mapPasswordPolicyDAOtoVO(Vector<PasswordPolicy> policies) {
        // The infos keep the order of the vector, such as the name order that search returns.
        List<PasswordPolicyInfo> infos = new ArrayList<PasswordPolicyInfo>();
        for (PasswordPolicy policy : policies) {
            infos.add(policy.getInfo());
        }
        return infos;
    }
}
