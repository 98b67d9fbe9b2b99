/*
 * Stand-in for the workflow service's definition of a workflow (a composite, by its DN), as the
 * list of disabled workflows holds them.
 */
package oracle.iam.platform.workflowservice.vo;

public class WorkflowDefinition {
    private final String compositeDN;

    public WorkflowDefinition(String compositeDN) {
        this.compositeDN = compositeDN;
    }

    public String getCompositeDN() { return compositeDN; }
}
