/*
 * Stand-in for the entity manager's data-provider SPI: the result of a provider call: its status, the entity id, the error text and the cause.
 */
package oracle.iam.platform.entitymgr.spi.entity;

public class DataProviderResult {

    public enum Status {
        SUCCESS, FAILURE
    }

    private final Status status;
    private String id;
    private String error;
    private Throwable cause;

    public DataProviderResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public Throwable getCause() {
        return cause;
    }

    public void setCause(Throwable cause) {
        this.cause = cause;
    }
}
