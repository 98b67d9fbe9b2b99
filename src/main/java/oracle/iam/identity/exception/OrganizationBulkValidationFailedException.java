package oracle.iam.identity.exception;

import java.util.List;
import java.util.Map;

import oracle.iam.platform.kernel.ValidationFailedException;

/**
 * The validation of a bulk organization operation failed for some organizations: the keys that
 * passed and the failure of each of the others.
 */
public class OrganizationBulkValidationFailedException extends ValidationFailedException {

    private final List<String> successes;
    private final Map<String, ValidationFailedException> failures;

    public OrganizationBulkValidationFailedException(List<String> successes, Map<String, ValidationFailedException> failures) {
        super("Validation failed for " + failures.keySet());
        this.successes = successes;
        this.failures = failures;
    }

    public List<String> getSuccesses() {
        return successes;
    }

    public Map<String, ValidationFailedException> getFailures() {
        return failures;
    }
}
