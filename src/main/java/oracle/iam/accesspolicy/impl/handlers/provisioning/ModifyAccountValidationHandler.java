/*
 * Supplies a validation handler for account modification events. Both validate overloads, single
 * and bulk, return without checking anything or throwing, so every orchestration passes.
 * initialize ignores its parameters. The closing comment marks where account data checks would be
 * added.
 */
package oracle.iam.accesspolicy.impl.handlers.provisioning;

import java.util.HashMap;

import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

public class ModifyAccountValidationHandler implements ValidationHandler {
    @Override
    public void validate(long processId, long eid, Orchestration orchestration) throws ValidationException,
            ValidationFailedException {
    }

    @Override
    public void validate(long processId, long eid, BulkOrchestration orchestration) throws ValidationException,
            ValidationFailedException {
    }

    @Override
    public void initialize(HashMap<String, String> params) {
    }

// Add validation code here if consumers wish to enforce requirements for account
// data.
}
