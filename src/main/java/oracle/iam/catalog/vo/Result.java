package oracle.iam.catalog.vo;

import java.io.Serializable;

/**
 * The outcome of a catalog change: whether it succeeded, its message and its failure.
 */
public class Result implements Serializable {

    private boolean statusFlag;
    private String message;
    private Exception exception;

    public boolean isStatusFlag() {
        return statusFlag;
    }

    public void setStatusFlag(boolean statusFlag) {
        this.statusFlag = statusFlag;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }


}
