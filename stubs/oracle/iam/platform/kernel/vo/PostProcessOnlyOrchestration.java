/*
 * Stand-in for the kernel's orchestration that runs only the post-process stage of an operation.
 */
package oracle.iam.platform.kernel.vo;

public class PostProcessOnlyOrchestration extends Orchestration {

    public PostProcessOnlyOrchestration(String operation, boolean sync, OrchestrationTarget target) {
        super(operation, sync, target);
    }
}
