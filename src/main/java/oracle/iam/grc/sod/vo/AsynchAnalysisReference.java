package oracle.iam.grc.sod.vo;

import java.io.Serializable;

/**
 * The reference of an analysis started asynchronously ("-1" with the engine's message when it
 * could not be started).
 */
public class AsynchAnalysisReference implements Serializable {

    private String referenceId;
    private String message;

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
