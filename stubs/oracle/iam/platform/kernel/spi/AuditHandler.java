/*
 * Stand-in for the kernel's audit-stage handler.
 */
package oracle.iam.platform.kernel.spi;

import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

public interface AuditHandler extends EventHandler {

    void audit(long processId, long eventId, Orchestration orchestration);

    void audit(long processId, long eventId, BulkOrchestration orchestration);
}
