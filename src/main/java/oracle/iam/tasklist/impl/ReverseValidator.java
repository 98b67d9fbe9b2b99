/*
 * Validation handler that accepts every single orchestration and rejects bulk orchestrations by
 * throwing.
 */
package oracle.iam.tasklist.impl;

import java.util.HashMap;

import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

public class ReverseValidator implements ValidationHandler {

    public ReverseValidator() {
        super();
    }
    
    /**
     * Returning without throwing means validation passes.
     */
    @Override
    public void validate(long processid, long eventid, Orchestration orchestration) throws ValidationException, ValidationFailedException {
    }

    public void initialize(HashMap<String, String> parameters) {
    }
    
    @Override
    public void validate(long processId, long eventId, BulkOrchestration orchestration) throws ValidationException, ValidationFailedException {
        // This is unchecked, so it is neither of the declared validation exceptions.
        throw new RuntimeException("method not implemented");
    }

}
