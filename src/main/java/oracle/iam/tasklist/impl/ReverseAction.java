/*
 * Orchestration action handler whose single-orchestration execute returns a ContextAwareString
 * wrapping null. Its cancel always refuses, compensate does nothing, and its bulk execute always
 * throws.
 */
package oracle.iam.tasklist.impl;

import java.util.HashMap;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class ReverseAction implements ActionHandler {  

    public ReverseAction() { super();}
      
    /**
     * The parameters are ignored; the handler keeps no configuration.
     */
    public void initialize(HashMap<String, String> parameters) {}   
    /**
     * Cancellation is not supported.
     *
     * @param processId
     * @param eventId
     * @param orchestration
     * @return always <code>false</code>
     */
    @Override
    public boolean cancel(long processId,
                          long eventId,
                          AbstractGenericOrchestration orchestration) { return false;}
      

    /**
     * Does nothing.
     * @param processId
     * @param eventId
     * @param orchestration
     */
    @Override
    public void compensate(long processId,
                           long eventId,
                           AbstractGenericOrchestration orchestration) {}

    @Override
    public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
        orchestration.getOperation();
        String returnString = null;
        
        
        // The wrapped value is always null, whatever the orchestration's operation.
        return new ContextAwareString(returnString);
    }
    
    @Override
    public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        // Every bulk call fails with an unchecked exception, so this handler cannot serve bulk
        // orchestrations.
        throw new RuntimeException("method not implemented");
    }
}
