/*
 * Stand-in for the authorization service's answer to a check: allowed or not, and the obligations
 * (an ApprovalObligation, an AttributeObligation, ...) by their PolicyConstants.Obligations id.
 */
package oracle.iam.platform.authopss.api;

import java.util.Map;

public class AuthorizationResult {

    private final boolean allowed;
    private final Map<String, Object> obligations;

    public AuthorizationResult(boolean allowed, Map<String, Object> obligations) {
        this.allowed = allowed;
        this.obligations = obligations;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public boolean hasObligations() {
        return !obligations.isEmpty();
    }

    public Object getObligation(String id) {
        return obligations.get(id);
    }
}
