package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * Failure of the rule engine while it computes membership changes.
 */
public class RuleEngineException extends SuperException {

    public RuleEngineException(String message) {
        super(message);
    }

    public RuleEngineException(Throwable cause) {
        super(cause);
    }
}
