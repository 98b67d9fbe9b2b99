package oracle.iam.request.vo;

import oracle.iam.platform.authopss.vo.OperationContext;

/**
 * The context in which a user sees a request: the user, the user's role towards the request and
 * the request (kept encrypted).
 */
public class RequestContext extends OperationContext {

    private String loginUserId;
    private String loginUserRole;
    private String requestId;

    public String getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }

    public String getLoginUserRole() {
        return loginUserRole;
    }

    public void setLoginUserRole(String loginUserRole) {
        this.loginUserRole = loginUserRole;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
