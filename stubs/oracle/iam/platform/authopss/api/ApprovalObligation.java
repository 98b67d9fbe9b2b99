/*
 * Stand-in for the authorization service's obligation that an allowed operation be approved.
 */
package oracle.iam.platform.authopss.api;

public interface ApprovalObligation {

    boolean approvalRequired();
}
