/*
 * Stand-in for the kernel's veto-stage handler: runs first and throws to veto the operation.
 */
package oracle.iam.platform.kernel.spi;

import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

public interface VetoHandler extends EventHandler {

    void execute(long processId, long eventId, Orchestration orchestration);

    void execute(long processId, long eventId, BulkOrchestration orchestration);
}
