/*
 * Stand-in for the entity manager's relation-provider SPI: the result of a relation-provider call.
 */
package oracle.iam.platform.entitymgr.spi.relation;

public class ProviderResult {

    public enum Status {
        SUCCESS, FAILURE
    }

    private final Status status;
    private final Throwable cause;
    private String error;

    public ProviderResult(Status status, Throwable cause) {
        this.status = status;
        this.cause = cause;
    }

    public Status getStatus() {
        return status;
    }

    public Throwable getCause() {
        return cause;
    }

    public Throwable getReason() {
        return cause;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
