/*
 * Stand-in for the kernel's validation-stage handler.
 */
package oracle.iam.platform.kernel.spi;

import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

public interface ValidationHandler extends EventHandler {

    void validate(long processId, long eventId, Orchestration orchestration)
        throws ValidationException, ValidationFailedException;

    void validate(long processId, long eventId, BulkOrchestration orchestration)
        throws ValidationException, ValidationFailedException;
}
