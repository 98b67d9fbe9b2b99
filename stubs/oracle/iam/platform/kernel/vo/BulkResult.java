/*
 * Stand-in for the result of a bulk action handler: what succeeded and the failed records.
 */
package oracle.iam.platform.kernel.vo;

import java.io.Serializable;

public class BulkResult implements Serializable {

    private Object result;
    private FailedRecord[] failedRecords;

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public void setFailedRecord(FailedRecord[] failedRecords) {
        this.failedRecords = failedRecords;
    }
}
