/*
 * Stand-in for the workflow service's failure: the workflow server refused a call.
 */
package oracle.iam.platform.workflowservice.exception;

import oracle.iam.platform.utils.SuperException;

public class IAMWorkflowException extends SuperException {

    public IAMWorkflowException(String message) {
        super(message);
    }
}
