/*
 * Stand-in for one failed entity of a bulk action: its single-entity orchestration and the reason.
 */
package oracle.iam.platform.kernel.vo;

import java.io.Serializable;

public class FailedRecord implements Serializable {

    private final Orchestration orchestration;
    private final Throwable reason;

    public FailedRecord(Orchestration orchestration, Throwable reason) {
        this.orchestration = orchestration;
        this.reason = reason;
    }

}
