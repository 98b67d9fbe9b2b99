/*
 * Stand-in for the kernel's finalization-stage handler, the last to run for a process.
 */
package oracle.iam.platform.kernel.spi;

import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

public interface FinalizationHandler extends EventHandler {

    void finalize(long processId, long eventId, Orchestration orchestration);

    void finalize(long processId, long eventId, BulkOrchestration orchestration);
}
