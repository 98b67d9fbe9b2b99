/*
 * Describes a denied authorization check and renders it as text. The target is stored only as a
 * preformatted string, so the two constructors differ just in how they build that string.
 */
package oracle.iam.certification.impl.authorization;

import oracle.iam.certification.resources.LRB;
import oracle.iam.platform.authopss.api.PolicyConstants;

/** Access denied to a subject for an action on a target, with the reason (a message key and its arguments). */
public class AccessDeniedResult extends CertificationAuthorizationResult {

    private final Long subjectId;
    private final PolicyConstants.Actions action;
    private final String target;
    private String reason;

    public AccessDeniedResult(Long subjectId, PolicyConstants.Actions action, PolicyConstants.Resources targetType, String targetId) {
        this.subjectId = subjectId;
        this.action = action;
        // The target text is the resource's id, a space, then the target id.
        this.target = targetType.getId() + " " + targetId;
    }

    public AccessDeniedResult(Long subjectId, PolicyConstants.Actions action, String targetName, Long assigneeId) {
        this.subjectId = subjectId;
        this.action = action;
        // The target text is the target name, the word "of", then the assignee id.
        this.target = targetName + " of " + assigneeId;
    }

    /**
     * Resolves the message in the server's locale at the moment of the call and keeps the text,
     * not the key. Until this is called, reason stays null and toString leaves it out.
     */
    public void setReason(String key, String[] args) {
        this.reason = LRB.getLocalizedStringByServerLocale(key, args);
    }

    public String getReason() {
        return reason;
    }

    @Override
    public boolean isAllowed() {
        return false;
    }

    @Override
    public String toString() {
        return "denied " + subjectId + " " + action.getId() + " on " + target + (reason == null ? "" : ": " + reason);
    }
}
