/*
 * Stand-in for the result of a failed handler: what the kernel is to do with the failed process.
 */
package oracle.iam.platform.kernel.vo;

import java.io.Serializable;

public class FailedEventResult implements Serializable {

    public enum Response { NULL, COMPENSATE, CANCEL }

    private Response response;

    public FailedEventResult() {
        this(Response.NULL);
    }

    public FailedEventResult(Response response) {
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }
}
