package oracle.iam.certification.exception;

import java.io.Serializable;

import oracle.iam.platform.authopss.api.PolicyConstants;

/**
 * Unchecked access failure. Each constructor chooses a message key from the arguments it receives,
 * and those arguments fill the message in order.
 */
public class AccessDeniedException extends CertificationRuntimeException implements Serializable {
    /**
     * The serial version id for this class.
     */
    private static final long serialVersionUID = 6155090528237883487L;

    /**
     * Constructs a new {@code AccessDeniedException} instance given the name of the subject and the required access
     * permissions.
     *
     * @param subject The name of the user who attempted to perform the restricted operation.
     * @param action The restricted operation the user attempted to perform.
     * @param targetType The target resource type on which the operation was performed.
     */
    public AccessDeniedException(final String subject, final PolicyConstants.Actions action, final PolicyConstants.Resources targetType) {
        // Calls getId on action and targetType, so neither may be null.
        super("IAM-8050001", new String[] { subject, action.getId(), targetType.getId() });
    }

    /**
     * Constructs a new {@code AccessDeniedException} instance given the name of the subject, target and the action
     * permitted.
     *
     * @param subject The name of the subject who attempted to perform the restricted operation.
     * @param action The restricted operation the user attempted to perform.
     * @param targetType The target on which the operation was performed.
     * @param targetId The object key of the target on which the operation was performed.
     */
    public AccessDeniedException(final String subject, final PolicyConstants.Actions action, PolicyConstants.Resources targetType, String targetId) {
        // A null targetId selects the key without a target id, but the array still holds four
        // entries, the last one null.
        super((null == targetId) ? "IAM-8050001" : "IAM-8050002", new String[] { subject, action.getId(), targetType.getId(), targetId });
    }

    /**
     * Constructs a new {@code AccessDeniedException} instance given the subject who was denied the access
     * permission, the target of the operation and the assignee.
     *
     * @param subject The name of the subject who attempted to perform the restricted operation.
     * @param action The restricted operation the user attempted to perform.
     * @param targetName The name of the target on which the operation was attempted.
     * @param assigneeName The name of the user to whom the certification was assigned to.
     */
    public AccessDeniedException(final String subject, final PolicyConstants.Actions action, final String targetName, final String assigneeName) {
        // Compared by identity: only VIEW_CERTIFICATION selects the first key. Every other action
        // gets the second key, with the same three arguments.
        super((PolicyConstants.CertificationActions.VIEW_CERTIFICATION == action) ? "IAM-8050003" : "IAM-8050004", new String[] { subject,
                targetName, assigneeName });
    }
}
