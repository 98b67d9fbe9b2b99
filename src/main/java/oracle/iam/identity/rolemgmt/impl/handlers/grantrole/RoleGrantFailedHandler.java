/*
 * Tells the kernel how to handle a failed role-grant event. Both execute overloads return a new
 * result carrying the shared static response, which starts as CANCEL.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.grantrole;

import java.util.HashMap;

import oracle.iam.platform.kernel.spi.FailedHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.FailedEventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class RoleGrantFailedHandler implements FailedHandler {
    /**
     * Public, static and not final, so reassigning it changes the response of every instance and
     * of both overloads.
     */
    public static FailedEventResult.Response response;

    static{
        response = FailedEventResult.Response.CANCEL;
    }

    public RoleGrantFailedHandler(){

    }

    public void initialize(HashMap<String, String> parameters) {

    }

    /**
     * Creates a fresh result on each call, so callers never share a result object.
     */
    public FailedEventResult execute(long processId, long eventId, Orchestration orchestration) {
        FailedEventResult result = new FailedEventResult();
        result.setResponse(response);
        return result;
    }

    public boolean cancel(long processId, long eventId) {
        return false;
    }

    public FailedEventResult execute(long processId, long eventId, BulkOrchestration bulkOrchestration) {
        FailedEventResult result = new FailedEventResult();
        result.setResponse(response);
        return result;
    }
}
