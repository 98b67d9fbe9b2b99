/*
 * Stand-in for the workflow server's context of a signed-in user, which a session keeps.
 */
package oracle.bpel.services.workflow.verification;

public interface IWorkflowContext {
}
