/*
 * Stand-in for the entity manager's failed result of a bulk call: the entity id and the reason.
 */
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;

public class FailedResult implements Serializable {

    private final String id;
    private final Exception reason;

    public FailedResult(String id, Exception reason) {
        this.id = id;
        this.reason = reason;
    }

    public String getId() {
        return id;
    }

    public Exception getReason() {
        return reason;
    }
}
