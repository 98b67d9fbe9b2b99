/*
 * Stand-in for the entity manager's bulk result: the ids that succeeded and those that failed.
 */
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BulkResult implements Serializable {

    private final List<String> successful = new ArrayList<String>();
    private final List<FailedResult> failed = new ArrayList<FailedResult>();

    public void addSuccessful(String id) {
        successful.add(id);
    }

    public void addFailed(FailedResult result) {
        failed.add(result);
    }

    public void addSuccess(String id) {
        addSuccessful(id);
    }

    /** A failed id with the attributes it was sent (not kept) and the reason. */
    public void addFailed(String id, HashMap<String, Object> attrs, Exception reason) {
        addFailed(new FailedResult(id, reason));
    }

    public String[] getSuccessful() {
        return successful.toArray(new String[0]);
    }

    public FailedResult[] getFailed() {
        return failed.toArray(new FailedResult[0]);
    }
}
