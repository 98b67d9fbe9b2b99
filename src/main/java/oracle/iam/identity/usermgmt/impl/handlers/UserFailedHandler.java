/*
 * Answers the kernel's failure callback for user events with one response held in a static field,
 * COMPENSATE unless reassigned. The single and bulk execute methods build the same
 * FailedEventResult, and cancel always declines.
 */
package oracle.iam.identity.usermgmt.impl.handlers;

import java.util.HashMap;

import oracle.iam.platform.kernel.spi.FailedHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.FailedEventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * This handler tells the kernel what to do when the user event fails; it answers with the configured response.
 */
public class UserFailedHandler implements FailedHandler {

    /**
     * Static, so every instance and both execute methods share one value; reassigning it changes
     * the answer for all later failures.
     */
    public static FailedEventResult.Response response = FailedEventResult.Response.COMPENSATE;

    public void initialize( HashMap<String, String> parameters ) {
        //nothing to do
    }

    public FailedEventResult execute( long processId, long eventId, Orchestration orchestration ) {
        FailedEventResult result = new FailedEventResult();
        result.setResponse( response );
        return result;
    }

    public boolean cancel( long processId, long eventId ) {
        return false;
    }

    public FailedEventResult execute( long processId, long eventId, BulkOrchestration orchestration ) {
        FailedEventResult result = new FailedEventResult();
        result.setResponse( response );
        return result;
    }
}
