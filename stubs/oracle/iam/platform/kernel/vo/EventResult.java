/*
 * Stand-in for the result of a pre- or post-process handler on one entity.
 */
package oracle.iam.platform.kernel.vo;

import java.io.Serializable;

public class EventResult implements Serializable {

    private Exception failureReason;

    public Exception getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(Exception failureReason) {
        this.failureReason = failureReason;
    }
}
