/*
 * Stand-in for the kernel's action-stage handler: its result (a context-aware value unwrapped, or
 * any other serializable value as it is) is the process's action result.
 */
package oracle.iam.platform.kernel.spi;

import java.io.Serializable;

import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public interface ActionHandler extends EventHandler {

    Serializable execute(long processId, long eventId, Orchestration orchestration);

    BulkResult execute(long processId, long eventId, BulkOrchestration orchestration);

    void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration);

    boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration);
}
