/*
 * Stand-in for the kernel's audit-stage handler.
 */
package oracle.iam.platform.kernel.spi;

import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

public interface AuditHandler extends EventHandler {

    void audit(long processId, long eventId, Orchestration orchestration);

    void audit(long processId, long eventId, BulkOrchestration orchestration);

    /** Either kind of orchestration, handed to the method of its kind. */
    default void audit(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        if (orchestration instanceof BulkOrchestration) {
            audit(processId, eventId, (BulkOrchestration) orchestration);
        } else {
            audit(processId, eventId, (Orchestration) orchestration);
        }
    }
}
